/**
 * Holds one enemy's kind, position, state and shot data. Per-kind values are set once at
 * construction, and the matching sprite animation starts when the state changes. The constructor
 * stores game, kind and position before configure runs, because configure reads x, y and
 * game.stage. syncAnimation plays on game.enemySprites[spriteIndex], so that slot must hold an
 * Animator before it is called.
 */
public
final class Enemy {
    public GameCanvas game = null;
    public int kind, spriteIndex;
    public boolean active;

    /**
     * State 1 by default, though kind 7 starts in state 3.
     */
    public short state = 1;
    public short prevState;

    public int hp;
    public int cooldown = 15;
    public int phase;
    public int points;
    public int x, y;
    public short shotDirection;
    public int shotDX, shotDY;
    public int shotX, shotY;
    public int range;
    public boolean shotReady;

    /**
     * These arrays are allocated only for kind 7 and stay null for every other kind.
     */
    public boolean[] shotWaiting = null;
    public boolean[] shotFlying = null;
    public int[] shotOrigins = null;
    public int[] shotOffsets = null;

    public int chaseX, chaseY;

    public
    Enemy( GameCanvas _game, int _kind, int _x, int _y, int k ) {
        game = _game;
        kind = _kind;
        x = _x;
        y = _y;
        active = true;
        spriteIndex = k;

        // Code specific to enemy types
        configure();
    }

    public
    void syncAnimation() {
        // prevState starts at 0, so the first call always plays the animation for the current
        // state. Later calls do nothing until state changes.
        if ( state != prevState ) {
            prevState = state; // update the state shadow variable

            switch ( state ) {

                case 1:
                    game.enemySprites[ spriteIndex ].play( 1, 0 );
                    break;

                case 2:
                    game.enemySprites[ spriteIndex ].play( 0, 0 );
                    break;

                // For states 3 and 4, kind 7 uses animations 0 and 1, the same ones other kinds
                // use for states 2 and 1.
                case 3:
                    if ( kind != 7 )
                        game.enemySprites[ spriteIndex ].play( 2, 0 );
                    else
                        game.enemySprites[ spriteIndex ].play( 0, 0 );
                    break;

                case 4:
                    if ( kind != 7 )
                        game.enemySprites[ spriteIndex ].play( 3, 0 );
                    else
                        game.enemySprites[ spriteIndex ].play( 1, 0 );
                    break;
            }
        }
    }

    /**
     * Kinds outside 1 to 7 keep cooldown 15, points 0 and hp 0. Only kind 7 sets hp.
     */
    private
    void configure() {
        switch ( kind ) {
            case 1:
                cooldown = 60;
                points = 10;
                break;

            case 2:
                cooldown = 10;
                points = 20;
                break;

            // Kinds 3 and 5 set up a single shot with range 80, anchored 4 pixels right of and
            // below the spawn point.
            case 3:
                cooldown = 60;
                points = 30;
                shotReady = true;
                shotDX = 0;
                shotDY = 0;
                shotX = x + 4;
                shotY = y + 4;
                range = 80;
                break;

            case 4:
                cooldown = 80;
                points = 40;
                break;

            case 5:
                cooldown = 80;
                points = 50;
                shotReady = true;
                shotDX = 0;
                shotDY = 0;
                shotX = x + 4;
                shotY = y + 4;
                range = 80;
                break;
            case 6:
                // On stages 17 and 18 a kind 6 enemy starts inactive, with cooldown 80 instead of
                // 30.
                if ( game.stage != 17 && game.stage != 18 ) {
                    active = true;
                    cooldown = 30;
                    phase = 0;
                } else {
                    active = false;
                    cooldown = 80;
                    phase = 0;
                }
                break;

            case 7:
                hp = 1000;
                range = 76;
                // Kind 7 starts in state 3 and keeps ten x, y pairs in shotOrigins and shotOffsets, all
                // starting at the spawn offset by 4 and 16.
                state = 3;
                shotOrigins = new int[ 20 ];
                shotOffsets = new int[ 20 ];
                shotWaiting = new boolean[ 10 ];
                shotFlying = new boolean[ 10 ];

                for ( int i = 0; i < 20; i += 2 ) {
                    shotOrigins[ i ] = x + 4;
                    shotOffsets[ i ] = 0;
                    shotOrigins[ i + 1 ] = y + 16;
                    shotOffsets[ i + 1 ] = 0;
                    // i steps by 2, so i below 10 covers pairs 0 to 4, and those five start
                    // waiting and flying. Pairs 5 to 9 start with both flags false.
                    if ( i < 10 ) {
                        shotWaiting[ i / 2 ] = true;
                        shotFlying[ i / 2 ] = true;
                    } else {
                        shotWaiting[ i / 2 ] = false;
                        shotFlying[ i / 2 ] = false;
                    }
                }
                break;

        }
    }
}
