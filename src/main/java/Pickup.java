/*
 * Holds a pickup's type, position, image and timing values. configureType maps the type to a spawn
 * delay and a maximum cooldown and restarts cooldown from that maximum. randomizeType redraws the
 * type from a roll weighted by stage and then reconfigures it. draw paints the image shifted by
 * the canvas offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public
final class Pickup {
	public int x, y;
	public int type;
	public short cooldown;

	public short maxCooldown;
	public short spawnDelay;
	public boolean visible;
	public Image image;

	public GameCanvas game;

	public
	Pickup( GameCanvas game, Image img, int type, boolean visible, int x, int y ) {
		this.game = game;
		this.type = type;
		this.visible = visible;
		image = img;

		this.x = x;
		this.y = y;

		configureType(); // 按类型设置计时
	}

	/**
	 * 按道具类型设置计时
	 */
	private
	void configureType() {
		// Types 4 and 9 set no spawnDelay, so they keep the previous value, which is 0 for a new
		// pickup. Unknown types keep both values and reset cooldown to the current maximum.
		switch ( type ) {
			case 1:
				spawnDelay = 30;
				maxCooldown = 30;
				break;

			case 2:
				spawnDelay = 30;
				maxCooldown = 60;
				break;

			case 3:
				spawnDelay = 15;
				maxCooldown = 30;
				break;

			case 4:
				maxCooldown = 30;
				break;

			case 5:
				spawnDelay = 15;
				maxCooldown = 30;
				break;

			case 6:
				spawnDelay = 15;
				maxCooldown = 30;
				break;

			case 7:
				spawnDelay = 15;
				maxCooldown = 30;
				break;

			case 8:
				spawnDelay = 15;
				maxCooldown = 30;
				break;

			case 9:
				maxCooldown = 30;
				break;
		}

		cooldown = maxCooldown;
	}

	/**
	 * 随机更换道具类型
	 *
	 * @param stage
	 */
	public
	void randomizeType( int stage ) {
		// From stage 15, a roll of 0 to 15 gives type 6, and each following 15-wide band gives 7,
		// 9, 8, 3 and 5; anything else, such as 95, gives 4. From stage 10, 20-wide bands give 3,
		// 5, 6 and 7, and anything else gives 8. Stages 4 to 9 give 3 for rolls of 0 to 50 and 6
		// otherwise.
		int r = game.randomPercent();

		if ( stage >= 15 ) {
			if ( r < 0 || r > 15 )
				if ( r >= 16 && r <= 30 )
					type = 7;
				else
					if ( r >= 31 && r <= 45 )
						type = 9;
					else
						if ( r >= 46 && r <= 60 )
							type = 8;
						else
							if ( r >= 61 && r <= 75 )
								type = 3;
							else
								if ( r >= 76 && r <= 90 )
									type = 5;
								else
									type = 4;
			else
				type = 6;
		} else if ( stage >= 10 ) {
			if ( r < 0 || r > 20 )
				if ( r >= 21 && r <= 40 )
					type = 5;
				else
					if ( r >= 41 && r <= 60 )
						type = 6;
					else
						if ( r >= 61 && r <= 80 )
							type = 7;
						else
							type = 8;
			else
				type = 3;
		} else if ( stage >= 4 )
			if ( r < 0 || r > 50 )
				type = 6;
			else
				type = 3;


		// Below stage 4 the type is kept, but this call still resets the timers and the cooldown.
		configureType();
	}

	/**
	 * 道具显示
	 *
	 * @param g
	 */
	public
	void draw( Graphics g ) {
		g.drawImage( image, x + game.offsetX, y + game.offsetY, 0 );

	}
}
