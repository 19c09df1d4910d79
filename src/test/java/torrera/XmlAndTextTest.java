/*
 * Checks XmlUtil and TextBoxDrawable. readIntoAttributes turns child elements into attributes,
 * keeping whole numbers as ints, and loadDocumentElement gives null for missing or bad files.
 * Text-box wrapping is measured by drawing into a transparent image and finding the lowest and
 * rightmost pixel touched.
 */
package torrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class XmlAndTextTest {
    @Test
    public void readIntoAttributesKeepsWholeNumbersAsIntegersAndTheRestAsText() throws Exception {
        // Text is trimmed: " 42 " becomes the int 42 and " hello " the string hello, while "1 2",
        // which is not one number, stays text.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
            "<a><n> 42 </n><neg>-7</neg><s> hello </s><two>1 2</two></a>".getBytes("UTF-8")))
            .getDocumentElement();
        Attributes attributes = new Attributes();
        XmlUtil.readIntoAttributes(root, attributes);
        assertEquals(42, attributes.getInt("n"));
        assertEquals(-7, attributes.getInt("neg"));
        assertEquals("hello", attributes.getString("s"));
        assertEquals("1 2", attributes.getString("two"));
    }

    @Test
    public void loadDocumentElementGivesNullForMissingAndMalformedFiles() {
        assertNull(XmlUtil.loadDocumentElement("no/such/file.xml"));
        assertNull(XmlUtil.loadDocumentElement("malformed.xml"));
        assertEquals("settings", XmlUtil.loadDocumentElement("data/settings.xml").getNodeName());
    }

    /** The lowest and rightmost rows and columns the drawn text reaches. */
    static int[] extent(TextBoxDrawable text) {
        // A fresh ARGB image is all 0, so any non-zero pixel was drawn; if nothing is drawn, the
        // result is -1, -1.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
        text.draw(image.getGraphics(), 0, 0);
        int right = -1, bottom = -1;
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 800; x++) {
                if (image.getRGB(x, y) != 0) {
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return new int[] { right, bottom };
    }

    @Test
    public void textBoxWrapsWordsToTheBoxWidthAndKeepsLineBreaks() {
        String text = "one two three four five six seven eight nine ten";
        int[] wide = extent(new TextBoxDrawable(text, new Rectangle(10, 10, 700, 300)));
        int[] narrow = extent(new TextBoxDrawable(text, new Rectangle(10, 10, 120, 300)));
        int[] broken = extent(new TextBoxDrawable("one\ntwo", new Rectangle(10, 10, 700, 300)));
        int[] lines = extent(new TextBoxDrawable(new String[] { "one", "two", "three" }, new Rectangle(10, 10, 700, 300)));
        // The line height is how much lower two lines end than one.
        int lineHeight = broken[1] - extent(new TextBoxDrawable("one", new Rectangle(10, 10, 700, 300)))[1];

        assertTrue(lineHeight > 10);
        // The narrow text stays within the box's right edge at 130, allowing one pixel.
        assertTrue(narrow[0] <= 10 + 120 + 1);
        // The narrow text wraps to at least three more lines than the wide text, which reaches
        // past x 200.
        assertTrue(narrow[1] >= wide[1] + 3 * lineHeight);
        assertTrue(wide[0] > 200);
        // Three array entries end one line below "one\ntwo", so each entry and each newline starts
        // one line.
        assertEquals(broken[1] + lineHeight, lines[1]);
    }
}
