/*
 * Plays frame-sequence animations from an AniData table, drawing each frame as a set of image
 * clips, mirrored when facingRight is false. play selects an animation and rewinds it, advance
 * steps the frame counter by the loop mode once the animator is playing, and draw paints the
 * current frame and sets playing. A static timer is shared by all instances: timerA when the data
 * has 25 animations, timerB otherwise. The constructor and play reset it, and loop mode 2 counts
 * it up.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public
final class Animator {
	// 只有两个Animator  对象，此标志来控制同步
	public static int timerA = 0;
	/**
	 * These are static, so every Animator whose data gives the same animCount result reads and
	 * resets the same counter.
	 */
	public static int timerB = 0;
	public int nextAnim = -1; 	// 播放结束后切换的动画ID
	public int variant; 	// 变量
	private AniData data;
	private Image[] images;
	public int animIndex = 0;// 动画ID
	private int loopMode = 0;	// 循环模式
	private int frameCounter = 0; 	// index in the sequence of the current animation
	/**
	 * Only draw sets this, so advance does nothing until the first draw.
	 */
	public boolean playing = false;
	public
	boolean facingRight = true;

	public
	Animator( AniData data, Image[] imgs, int variant ) {
		this.data = data;
		images = imgs;
		this.variant = variant; //相应动画播放类型

		if ( this.data.animCount == 25 )
			Animator.timerA = 0;
		else
			Animator.timerB = 0;
	}

	/**
	 * Each clipData row holds a source image index in column 0, then four values passed to
	 * drawClipped. drawFrame also subtracts column 3 as the clip width when mirroring. An
	 * out-of-range ID or a null image array is logged and skipped, and a null source image draws
	 * nothing.
	 */
	private
	void drawClip( Graphics g, int clipID, int x, int y ) {
		if ( images == null ) {
			Log.print( "img is null" );
			return;
		}

		// 在图片剪切表中查找图片如果匹配，就调用函数剪切
		if ( ( clipID >= 0 ) && ( clipID < data.clipCount ) ) {
			// 将剪切ID与图片匹配数组中的每一个值相比较
			if ( images[ data.clipData[ clipID ][ 0 ] ] != null )
				if ( facingRight ) {
					if ( clipID >= 0 )
						GameCanvas.drawClipped( g,
								images[ data.clipData[ clipID ][ 0 ] ], x, y, data.clipData[ clipID ][ 1 ],
								data.clipData[ clipID ][ 2 ], data.clipData[ clipID ][ 3 ],
								data.clipData[ clipID ][ 4 ] );
				} else {
					// draw the mirrored clip
					if ( variant == 0 ) {
						// The mirrorImage key is built by string concatenation, not addition. For
						// clipID 5 it is "5", "51000" or "51120" for variants 0, 1 and 2, so each
						// variant has its own key. Any other variant draws nothing when mirrored.
						g.drawImage( GameCanvas.mirrorImage(
								images[ data.clipData[ clipID ][ 0 ] ],
								data.clipData[ clipID ][ 1 ], data.clipData[ clipID ][ 2 ], data.clipData[ clipID ][ 3 ], data.clipData[ clipID ][ 4 ], String.valueOf( clipID ) )
								, x, y, Graphics.LEFT | Graphics.TOP );
					}

					if ( variant == 1 )
						g.drawImage( GameCanvas.mirrorImage(
								images[ data.clipData[ clipID ][ 0 ] ],
								data.clipData[ clipID ][ 1 ], data.clipData[ clipID ][ 2 ], data.clipData[ clipID ][ 3 ], data.clipData[ clipID ][ 4 ], String.valueOf( clipID ) + 1000 )
								, x, y, Graphics.LEFT | Graphics.TOP );
					if ( variant == 2 )
						g.drawImage( GameCanvas.mirrorImage(
								images[ data.clipData[ clipID ][ 0 ] ],
								data.clipData[ clipID ][ 1 ], data.clipData[ clipID ][ 2 ], data.clipData[ clipID ][ 3 ], data.clipData[ clipID ][ 4 ], String.valueOf( clipID ) + 1120 )
								, x, y, Graphics.LEFT | Graphics.TOP );
				}
		} else {
			Log.print( "clip is not exist!" );
			return;
		}
	}

	/**
	 * Each frameTable entry is a clip ID with x and y offsets, and frameLengths gives how many
	 * entries frameID uses.
	 */
	private
	void drawFrame( Graphics g, int frameID, int x, int y ) {
		// 有效的帧率范围
		if ( ( frameID >= 0 ) && ( frameID < data.frameCount ) ) {
			// 修改检验动画是否已经启动
			if ( data.frameTable == null ) {
				Log.print( "animation is no init ,please init!" );
				return;
			}

			// 画出帧表中存在的每一个剪切帧
			for ( int i = 0; i < data.frameLengths[ frameID ]; ++i ) {
				// A mirrored frame places each clip at x minus its offset minus its width. A clip
				// at offset 10 with width 16, drawn at x 100, lands at 74 instead of 110.
				if ( facingRight )
					drawClip( g, data.frameTable[ frameID ][ i ][ 0 ],
							x + data.frameTable[ frameID ][ i ][ 1 ],
							y + data.frameTable[ frameID ][ i ][ 2 ] );
				else
					// mirror the x coordinate and flip the clip

					drawClip( g, data.frameTable[ frameID ][ i ][ 0 ],
							x - data.frameTable[ frameID ][ i ][ 1 ]
							- data.clipData[ data.frameTable[ frameID ][ i ][ 0 ] ][ 3 ],
							y + data.frameTable[ frameID ][ i ][ 2 ] );
			}
		} else {
			Log.print( "frame is not exist!" );
			return;
		}
	}

	/**
	 * An invalid animID is logged and the previous animIndex is kept, but the loop mode, frame
	 * counter and shared timer are still reset.
	 */
	public
	void play( int animID, int loopMode ) {
		if ( ( animID >= 0 ) && ( animID < data.animCount ) )
			animIndex = animID;
		else
			Log.print( "animation is not exist!" );
		this.loopMode = loopMode;
		frameCounter = 0;
		if ( data.animCount == 25 )
			Animator.timerA = 0;
		else
			Animator.timerB = 0;

	}

	// 增加顺序指针 对于每次game循环 如果loopFlag是0，循环
	public
	void advance() {
		if ( playing == true ) {
			switch ( loopMode ) {
				case 0:
					++frameCounter;
					// Mode 0 loops; mode 1 stops on the last frame; mode 2 runs one past the end
					// while counting the shared timer; mode 3 then switches to nextAnim in loop
					// mode.
					if ( frameCounter >= data.sequences[ animIndex ].length ) {
						frameCounter = 0;
					}
					break;
				case 1:
					if ( frameCounter < data.sequences[ animIndex ].length - 1 )
						++frameCounter;
					break;
				case 2:
					// Mode 2 stops at the sequence length, but draw rewinds an out-of-range
					// counter to 0. Drawing between steps therefore keeps both the sequence and
					// the timer running.
					if ( frameCounter < data.sequences[ animIndex ].length ) {
						if ( data.animCount == 25 )
							++Animator.timerA;
						else
							++Animator.timerB;
						++frameCounter;
					}
					break;
				// In mode 3 the counter reaches the sequence length and draw then rewinds it to 0.
				// play( nextAnim, 0 ) runs only when advance is called again before a draw.
				case 3:
					if ( frameCounter < data.sequences[ animIndex ].length ) {
						++frameCounter;
					} else {
						// nextAnim starts at -1, which play rejects, so without setting it the
						// animation restarts its own sequence.
						play( nextAnim, 0 );
					}
					break;
			}
		}
	}

	// 将帧序列中的所有帧都画出来
	public
	void draw( Graphics g, int x, int y ) {
		// Modes 2 and 3 can leave frameCounter equal to the sequence length. Here mode 1 skips
		// drawing, and every other mode wraps to frame 0 first.
		if ( !( ( frameCounter >= 0 ) && ( frameCounter < data.sequences[ animIndex ].length ) ) )
			if ( loopMode == 1 )
				return;
			else
				frameCounter = 0;

		drawFrame( g, data.sequences[ animIndex ][ frameCounter ], x, y );
		playing = true;
	}


}
