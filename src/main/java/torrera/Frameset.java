/*
 * Holds an animation's frames and a table of actions, where each action is a sequence of indices
 * into the frame array, so getFrame(action, frame) looks up actions[action][frame] and returns
 * that frame. Framesets are built directly or loaded from XML: loadFramesets reads each frameset
 * element, loadFrameset parses its tile size, image source, bounds and action elements, and
 * loadFrames cuts the image, doubled in size, into tiles. When a constructor gets no action table,
 * a single default action plays every frame in order.
 */
package torrera;

import java.awt.Image;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Frameset
{
    /**
     * Frame drawables; every entry of actions indexes into this array.
     */
    private Drawable[] frames;
    /**
     * actions[a] lists the frame indices of action a in play order; rows may differ in length.
     */
    private int[][] actions;
    private String name = "UNDEFINED";
    /**
     * Matches actions by index; null when built by the shorter constructors, and all entries null
     * when loaded without action elements.
     */
    private String[] actionNames;

    /**
     * Builds one action that plays each frame once in order, e.g. three frames give actions {{0,
     * 1, 2}}; frames must already be set.
     */
    private void initDefaultAction()
    {
        actions = new int[1][frames.length];

        for (int a = 0; a < actions.length; a += 1)
        {
            for (int f = 0; f < frames.length; f += 1)
            {
                actions[a][f] = f;
            }
        }
    }

    /**
     * Stores all four arrays as given, without checking that action indices fall inside frames.
     */
    public Frameset(String name, Drawable[] frames, String[] actionNames, int[][] actions)
    {
        this.name = name;
        this.frames = frames;
        this.actionNames = actionNames;
        this.actions = actions;
    }

    /**
     * Wraps one drawable as a one-frame set whose only action is {0}; the name stays UNDEFINED and
     * actionNames stays null.
     */
    public Frameset(Drawable frame)
    {
        frames = new Drawable[] { frame };
        initDefaultAction();
    }

    /**
     * A null actions table is replaced by the default single action over all frames.
     */
    public Frameset(Drawable[] frames, int[][] actions)
    {
        this.frames = frames;
        this.actions = actions;

        if (actions == null)
            initDefaultAction();
    }

    /**
     * Cuts baseImage into tiles of frameSize through ImageUtil and wraps each tile as an
     * ImageDrawable, in the order createImageArray returns them.
     */
    public Frameset(Image baseImage, Point2 frameSize, int[][] actions)
    {
        Image[] images = ImageUtil.createImageArray(baseImage, frameSize);
        frames = new Drawable[images.length];

        for (int i = 0; i < frames.length; i += 1)
            frames[i] = new ImageDrawable(images[i]);

        this.actions = actions;

        if (actions == null)
            initDefaultAction();
    }

    public Drawable getFrame(int frame)
    {
        return frames[frame];
    }

    /**
     * Translates a step within an action into an index into the frame array.
     */
    public int getFrameIndex(int action, int frame)
    {
        return actions[action][frame];
    }

    public Drawable getFrame(int action, int frame)
    {
        return frames[actions[action][frame]];
    }

    public int getNumFrames()
    {
        return frames.length;
    }

    /**
     * Counts steps in the action, which may repeat frames, e.g. {0, 1, 0} has three.
     */
    public int getNumFrames(int action)
    {
        return actions[action].length;
    }

    public String getName()
    {
        return name;
    }

    private void removeUnusedFrames()
    {
        int[] newFrameIndices = new int[frames.length];
        int discarded = 0;

        for (int f = 0; f < frames.length; f += 1)
        {
            boolean used = false;

            for (int a = 0; a < actions.length; a += 1)
            {
                for (int newFrame : actions[a])
                {
                    if (newFrame == f)
                    {
                        used = true;
                        break;
                    }
                }
            }

            if (!used)
            {
                discarded += 1;
                newFrameIndices[f] = -1; // Kills frame

                continue;
            }

            newFrameIndices[f] = f - discarded;
        }

        Drawable[] newFrames = new Drawable[frames.length - discarded];

        for (int f = 0; f < frames.length; f += 1)
        {
            if (newFrameIndices[f] != -1)
            {
                newFrames[newFrameIndices[f]] = frames[f];
            }
        }

        for (int a = 0; a < actions.length; a += 1)
        {
            for (int f = 0; f < actions[a].length; f += 1)
            {
                actions[a][f] = newFrameIndices[actions[a][f]];
            }
        }

        frames = newFrames;
    }

    /**
     * Loads the image, passes it through addAlphaComponent with color 0xFF00FF, doubles it in both
     * directions, then cuts tiles of twice the given size. Each non-null bounds entry is doubled
     * and written back into the caller's array before being set on its frame, e.g. (1, 2, 8, 10)
     * becomes (2, 4, 16, 20); bounds needs at least one entry per tile.
     */
    private static Drawable[] loadFrames(String source, int tileWidth,
        int tileHeight, Rectangle[] bounds)
    {
        Image baseImage = ImageUtil.loadImage(source);
        baseImage = ImageUtil.addAlphaComponent(baseImage, 0xFF00FF);
        baseImage = ImageUtil.createScaledCopy(baseImage, 2, 2);

        Image[] images
            = ImageUtil.createImageArray(baseImage, new Point2(2*tileWidth, 2*tileHeight));

        ImageDrawable[] frames = new ImageDrawable[images.length];

        for (int i = 0; i < frames.length; i += 1)
        {
            frames[i] = new ImageDrawable(images[i]);

            if (bounds[i] != null)
            {
                bounds[i] = new Rectangle(
                    2*bounds[i].getX(), 2*bounds[i].getY(),
                    2*bounds[i].getWidth(), 2*bounds[i].getHeight());
                frames[i].setBounds(bounds[i]);
            }
        }

        return frames;
    }

    /**
     * Reads one frameset element: tile_width and tile_height give the tile size in unscaled
     * pixels, source the image path, and name the frameset's name.
     */
    private static Frameset loadFrameset(Element e)
    {
        // A missing or non-numeric tile attribute makes parseInt throw NumberFormatException.
        int tileWidth = Integer.parseInt(e.getAttribute("tile_width"));
        int tileHeight = Integer.parseInt(e.getAttribute("tile_height"));
        String source = e.getAttribute("source");
        String name = e.getAttribute("name");

        Image baseImage = ImageUtil.loadImage(source);

        // Sized from the unscaled image and tile size; loadFrames reads it by tile index.
        Rectangle[] frameBounds = new Rectangle[
            ImageUtil.imageArraySize(baseImage, new Point2(tileWidth, tileHeight))
            ];

        // Each bounds element's text is parsed as a rectangle. With a frame attribute it sets that
        // frame's bounds, without one it sets every frame's, and later elements overwrite earlier
        // ones, so a general bounds followed by one with frame 2 leaves frame 2 with its own
        // rectangle.
        for (Node node : XmlUtil.nodes(e, "bounds"))
        {
            Element bounds = (Element) node;

            int frameNo = -1;

            if (bounds.hasAttribute("frame"))
            {
                frameNo = Integer.parseInt(bounds.getAttribute("frame"));
            }

            Rectangle rect = Rectangle.parseRectangle(bounds.getTextContent());

            if (frameNo >= 0)
            {
                frameBounds[frameNo] = rect;
            }
            else
            {
                for (int i = 0; i < frameBounds.length; i++)
                {
                    frameBounds[i] = rect;
                }
            }
        }

        Drawable[] frames = loadFrames(source, tileWidth, tileHeight, frameBounds);

        String[] actionNames;
        int[][] actions;
        {
            // getElementsByTagName matches action elements at any depth below this frameset, in
            // document order.
            NodeList actionList = e.getElementsByTagName("action");

            if (actionList.getLength() > 0)
            {
                actionNames = new String[actionList.getLength()];
                actions = new int[actionList.getLength()][];

                for (int i = 0; i < actionList.getLength(); i += 1)
                {
                    Element action = (Element) actionList.item(i);

                    actionNames[i] = action.getAttribute("name");

                    // An action's text is whitespace-separated frame indices, e.g. "0 1 2 1" gives
                    // {0, 1, 2, 1}; a non-integer token makes parseInt throw
                    // NumberFormatException.
                    String nums = action.getTextContent();
                    StringTokenizer st = new StringTokenizer(nums);
                    int numNums = st.countTokens();
                    actions[i] = new int[numNums];

                    for (int n = 0; n < numNums; n += 1)
                    {
                        actions[i][n] = Integer.parseInt(st.nextToken());
                    }
                }
            }
            else
            {
                // Without action elements every frame becomes its own one-step action, so action i
                // shows frame i, and the names stay null.
                actionNames = new String[frames.length];
                actions = new int[frames.length][1];

                for (int i = 0; i < frames.length; i += 1)
                {
                    actions[i][0] = i;
                }
            }
        }

        return new Frameset(name, frames, actionNames, actions);
    }

    /**
     * Returns null after printing a message when XmlUtil gives back no document element.
     */
    public static Frameset[] loadFramesets(String documentName)
    {
        Element documentElement = XmlUtil.loadDocumentElement(documentName);

        if (documentElement == null)
        {
            System.out.println("Error loading frameset " + documentName);
            return null;
        }

        return loadFramesets(documentElement);
    }

    /**
     * Returns one Frameset per frameset element found anywhere under framesetsElem, in document
     * order; with none the array is empty.
     */
    public static Frameset[] loadFramesets(Element framesetsElem)
    {
        NodeList framesets = framesetsElem.getElementsByTagName("frameset");

        Frameset[] out = new Frameset[framesets.getLength()];

        for (int f = 0; f < framesets.getLength(); f += 1)
        {
            out[f] = loadFrameset((Element) framesets.item(f));
        }

        return out;
    }
}
