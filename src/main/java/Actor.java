/**
 * Holds the hero's position, shot data and state, and keeps its hit box and the hero sprite's
 * animation in step with that state. Other code sets state; updateState then copies it into
 * prevState and, for states 1 to 4, sets the hit offsets and size and starts heroSprite animation
 * 1, 0, 2 or 3 in loop mode 0.
 */
public
final class Actor {

    public short prevState;
    public GameCanvas game = null;
    public int[] powers = new int[ 2 ];
    public int[] powerTimers = new int[ 2 ];
    public int posX, posY;
    public int hitOffsetX, hitOffsetY, shotX, shotY;
    public int hitWidth, hitHeight;
    public boolean shotReady = true;
    public short state = 0;
    public short shotDirection;
    public short lives;
    public int shotRange = 80;
    public int shotDX;
    public int shotDY;

    public
    Actor( GameCanvas _game, int _x, int _y ) {
        game = _game;
        posX = _x;
        posY = _y;

        // The shot anchor starts 4 pixels right of and below the spawn point.
        shotX = _x + 4;
        shotY = _y + 4;
    } //Creates new Actor

    /**
     * Acts only when state has changed and is nonzero, so calling it every frame does not restart
     * the animation. State 0 leaves prevState and the hit box as they were. game and its
     * heroSprite must be set before a state from 1 to 4 reaches here.
     */
    public
    void updateState() {
        if ( state != prevState && state != 0 ) {
            prevState = state;

            switch ( state ) {
                case 1:
                    hitOffsetX = 0;
                    hitOffsetY = 2;
                    hitWidth = 2;
                    hitHeight = 20;
                    game.heroSprite.play( 1, 0 );

                    break;
                case 2:
                    hitOffsetX = 0;
                    hitOffsetY = -14;
                    hitWidth = 2;
                    hitHeight = -32;
                    game.heroSprite.play( 0, 0 );

                    break;
                case 3:
                    hitOffsetX = 0;
                    hitOffsetY = -10;
                    hitWidth = 32;
                    hitHeight = -16;
                    game.heroSprite.play( 2, 0 );
                    break;
                case 4:
                    hitOffsetX = -16;
                    hitOffsetY = -10;
                    hitWidth = -32;
                    hitHeight = -16;
                    game.heroSprite.play( 3, 0 );
                    break;

            }
        }

    }
}
