public
final class Enemy {
    public GameCanvas game = null;
    public int kind, bankIndex;
    public boolean active;

    public short state = 1;
    public short prevState;

    public int timer;
    public int cooldown = 15;
    public int phase;
    public int moveSpeed;
    public int startX, startY;
    public short lastKind;
    public int originX, originY;
    public int targetX, targetY;
    public int range;
    public boolean tracking;

    public boolean[] activeLeft = null;
    public boolean[] activeRight = null;
    public int[] posArr = null;
    public int[] velArr = null;

    public int offsetX, offsetY;

    public
    Enemy( GameCanvas _game, int _kind, int _x, int _y, int k ) {
        game = _game;
        kind = _kind;
        startX = _x;
        startY = _y;
        active = true;
        bankIndex = k;

        // Code specific to enemy types
        configure();
    }

    public
    void syncAnimation() {
        // The sprite is restarted only on a state change, not every frame.
        if ( state != prevState ) {
            prevState = state; // update the state shadow variable

            switch ( state ) {

                case 1:
                    game.bulletSprites[ bankIndex ].play( 1, 0 );
                    break;

                case 2:
                    game.bulletSprites[ bankIndex ].play( 0, 0 );
                    break;

                case 3:
                    // Kind 7 has only animations 0 and 1, so states 3 and 4 map back onto them.
                    if ( kind != 7 )
                        game.bulletSprites[ bankIndex ].play( 2, 0 );
                    else
                        game.bulletSprites[ bankIndex ].play( 0, 0 );
                    break;

                case 4:
                    if ( kind != 7 )
                        game.bulletSprites[ bankIndex ].play( 3, 0 );
                    else
                        game.bulletSprites[ bankIndex ].play( 1, 0 );
                    break;
            }
        }
    }

    private
    void configure() {
        switch ( kind ) {
            case 1:
                cooldown = 60;
                moveSpeed = 10;
                break;

            case 2:
                cooldown = 10;
                moveSpeed = 20;
                break;

            case 3:
                cooldown = 60;
                moveSpeed = 30;
                tracking = true;
                originX = 0;
                originY = 0;
                // Tracking kinds aim at a point 4 pixels right and down of the spawn, with range
                // 80.
                targetX = startX + 4;
                targetY = startY + 4;
                range = 80;
                break;

            case 4:
                cooldown = 80;
                moveSpeed = 40;
                break;

            case 5:
                cooldown = 80;
                moveSpeed = 50;
                tracking = true;
                originX = 0;
                originY = 0;
                targetX = startX + 4;
                targetY = startY + 4;
                range = 80;
                break;
            case 6:
                // Kind 6 starts inactive with a longer 80 cooldown in stages 17 and 18.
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
                timer = 1000;
                range = 76;
                // Kind 7 starts in state 3 and keeps ten x, y pairs in posArr and velArr, all
                // starting at the spawn offset by 4 and 16.
                state = 3;
                posArr = new int[ 20 ];
                velArr = new int[ 20 ];
                activeLeft = new boolean[ 10 ];
                activeRight = new boolean[ 10 ];

                for ( int i = 0; i < 20; i += 2 ) {
                    posArr[ i ] = startX + 4;
                    velArr[ i ] = 0;
                    posArr[ i + 1 ] = startY + 16;
                    velArr[ i + 1 ] = 0;
                    // Index i steps by 2, so i below 10 covers slots 0 to 4: the first five are
                    // active on each side and the last five are not.
                    if ( i < 10 ) {
                        activeLeft[ i / 2 ] = true;
                        activeRight[ i / 2 ] = true;
                    } else {
                        activeLeft[ i / 2 ] = false;
                        activeRight[ i / 2 ] = false;
                    }
                }
                break;

        }
    }
}
