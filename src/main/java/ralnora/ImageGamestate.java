/*
 * Shows a scaled full-screen image with a screen text box and, after a level, that level's score
 * box. Any key after a short delay ends the state, while Escape quits the game.
 */
package ralnora;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;

import torrera.Gamestate;
import torrera.ImageUtil;
import torrera.Rectangle;
import torrera.TextBoxDrawable;

public class ImageGamestate extends Gamestate 
{
	private Image image;
	private String imageName;
	private Gamestate nextState;
	private TextBoxDrawable[] text = null;
	private long startTime = 0;
	
	public ImageGamestate(String imageName, TextBoxDrawable text)
	{
		this.imageName = imageName;
		// The second slot is left for the score box that enter may add.
		this.text = new TextBoxDrawable[] { text, null };
	}

	public ImageGamestate(String imageName, TextBoxDrawable[] text)
	{
		this.imageName = imageName;
		this.text = text;
	}

	public void enter() {
		image = ImageUtil.createScaledCopy(Game.loadImage(imageName), Game.PIXEL_W, Game.PIXEL_H);
		startTime = Game.getTick();
		if (Game.getLastScoreLines() != null) {
			text[1] = Rules.makeScoreBox(Game.getLastScoreLines());
		}
		// Slot 0 is always replaced with the current screen text in a fixed box, so the array
		// needs at least two slots.
		text[0] = new TextBoxDrawable(Game.getScreenText(), new Rectangle(400, 140, 384, 452));
	}
	public void exit()
	{
		image = null;
	}

	public void draw(Graphics g)
	{
		g.drawImage(image, 0, 0, null);
		if (text != null) {
			for (TextBoxDrawable t : text) {
				if (t != null) {
					t.draw(g, 0, 0);
				}
			}
		}
	}

	public void keyPressed(KeyEvent evt)
	{
		// Keys are ignored for 40 ticks after entering.
		if (Game.getTick() - startTime < 40) {
			// Safeguard against key spamming
			return;
		}
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			Game.quit();
		} else {
			die();
		}
	}
}
