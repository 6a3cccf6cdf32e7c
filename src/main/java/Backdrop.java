/*
 * Draws a menu background with a scrolling button strip, two bobbing 32 by 32 icons cut from
 * images[2], and an overlay frame that follows the same buttonY. drawScene consumes the canvas's
 * upPressed and downPressed flags and moves buttonY. drawOverlay places its frame at the buttonY
 * left by the latest drawScene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public
final class Backdrop {
	public GameCanvas game;
	public Image[] images;

	public Image[] icons;
	public int phase = 0, buttonY = 142, iconY = 223;

	public
	Backdrop( GameCanvas game, Image[] bg ) {
		this.game = game;
		images = bg;
		icons = new Image[ 2 ];

		// i / 32 and i % 32 pick tiles in rows of 32. With two icons this cuts the tiles at x 0
		// and x 32 of the top row.
		for ( int i = 0; i < icons.length; i++ )
			icons[ i ] = Image.createImage( images[ 2 ], ( i % 32 ) * 32, ( i / 32 ) * 32,
					32, 32, 0 );
	}

	public
	void drawScene( Graphics g ) {
		// A press moves buttonY by 9 on each of two calls, 18 in all, and then clears the flag.
		// Moving up from 142 gives 133, which wraps to 241.
		if ( game.upPressed ) {
			buttonY -= 9;
			phase++;
			if ( phase == 2 ) {
				phase = 0;
				game.upPressed = false;
			}
			if ( buttonY < 142 ) buttonY = 241;
		} else if ( game.downPressed ) {
			buttonY += 9;
			phase++;
			if ( phase == 2 ) {
				phase = 0;
				game.downPressed = false;
			}
			if ( buttonY > 232 ) buttonY = 133;
		}

		g.drawImage( images[ 0 ], 0, 0, 0 );

		if ( game.animTimer > 3 )
			g.drawImage( images[ 6 ], 128, 83, 0 );

		g.drawImage( images[ 1 ], 45, 215, 0 );


		// Only the 76 by 18 window at y 232 shows the scrolling image. The clip is then reset to
		// the full 240 by 320 area.
		g.setClip( 82, 232, 76, 18 );
		g.drawImage( images[ 3 ], 82, buttonY, 0 );
		g.setClip( 0, 0, 240, 320 );

		for ( int i = 0; i < icons.length; i++ )
			g.drawImage( icons[ i ], 13 + i * 183, iconY, 0 );

		// Timer values 0 to 2 move the icons down a pixel and 3 to 5 move them back up, so a
		// six-step cycle returns iconY to where it began. Other values leave it unchanged.
		switch ( game.animTimer ) {
			case 0:
				iconY++;
				break;
			case 1:
				iconY++;
				break;
			case 2:
				iconY++;
				break;
			case 3:
				iconY--;
				break;
			case 4:
				iconY--;
				break;
			case 5:
				iconY--;
				break;

		}

	}

	public
	void drawOverlay( Graphics g ) {

		g.drawImage( images[ 4 ], 32, 32, 0 );

// 边框

		g.drawImage( images[ 5 ], 51, buttonY, 0 );
		g.setColor( 0x00ff0000 );

		// Two nested rectangles, the second inset by one pixel on each side, draw a red frame two
		// pixels thick.
		for ( int i = 0; i < 2; i++ )
			g.drawRect( 70 + i, buttonY - 1 + i, 100 - i * 2, 33 - i * 2 );

	}
}
