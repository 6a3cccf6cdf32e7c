/*
 * Runs the game as a MIDlet. startApp creates the Display and GameCanvas on first start and shows
 * the canvas, and showHelp or showAbout swap in a text Form whose back command returns to the
 * canvas. The form and its two commands live in shared fields, and infoForm also serves as the
 * guard that allows one info screen at a time. commandAction clears it so the next request builds
 * a fresh form, and quitApp ends the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// The MIDlet Class
public class Bean_Midlet extends MIDlet implements CommandListener {
    public
    Display   display;
    public
    GameCanvas canvas;
    public
    Command backCommand, helpCommand;
    /**
     * Null when no info screen is showing. showHelp and showAbout build a form only while it is
     * null.
     */
    public
    Form infoForm;

    /**
     * Empty, so nothing is saved or released when the MIDlet is destroyed.
     */
    public
    void destroyApp( boolean unconditional ) {}

    /**
     * Empty, so a pause leaves the canvas and its state in place for the next startApp.
     */
    public
    void pauseApp() {}

    public
    void startApp() throws MIDletStateChangeException {
        // Only the first start builds the canvas; a resume after pauseApp keeps the game.
        if ( canvas == null )
            init();
        // init must run first or display and canvas are null here.
        showScreen( canvas );
    }

    /**
     * Only backCommand is acted on, and the form's Help or About command falls through with no
     * effect. The canvas's screenState is left unchanged whether it is 20, 140 or any other value.
     */
    public
    void commandAction( Command command, Displayable screen ) {
        if ( command == backCommand ) {
            if ( canvas.screenState == 20 )
                canvas.screenState = 20;
            else if ( canvas.screenState == 140 )
                canvas.screenState = 140;
            // The canvas is shown before infoForm is cleared. After clearing, the next showHelp or
            // showAbout creates new commands and a new form.
            showScreen( canvas );
            infoForm = null;

            return;
        }
    }

    /**
     * Must run before showScreen, which needs display to be set.
     */
    public final
    void init() {
        display = Display.getDisplay( this );
        canvas = new GameCanvas( this );
    }

    public final
    void showScreen( Displayable screen ) {
        display.setCurrent( screen );
    }

    //显示帮助信息
    public final
    void showHelp() {
        // Returns without showing anything if a form already exists.
        if ( infoForm == null ) {
            helpCommand =
            new Command( "Help", Command.SCREEN, 0 );
            backCommand =
            new Command( "back", Command.BACK, 0 );
            infoForm =
            new Form( "Help" );
            infoForm.append(
            "cleanliness baby:\n"
            + "left sure\n"
            + "right over\n"
            + "bosom numbering key 5,suer\n"
            + "numbering key2 and up is up\n"
            + "numbering key8 and down is down\n"
            + "numbering key4 and left is left\n"
            + "numbering key6 and right is right\n"
            + "clear floor is past\n"
            + "cleanliness baby:\n"
            + "prop intro\n"
            + "bag bomb\n"
            + "defend 15 se\n"
            + "病毒插件：使玩家操作反向15秒\n"
            + "virus package board stop ower 15se\n"
            + "15 baek set smo ower 15se\n"
            + "\tweakness set clear ower everthing\n"
            + "注：除两种能量增幅器外，其他道具置于宝箱内\n"
            + "cleanliness baby rule:\n"
            + "get 2000 . 4000. 7000 get 1"
                );
            infoForm.addCommand( helpCommand );
            infoForm.addCommand( backCommand );
            // add a message and command listener to the form
            infoForm.setCommandListener( this );
            showScreen( infoForm );

        }
    }

    //显示关于信息
    public final
    void showAbout() {
        // The About form stores its own command in the helpCommand field, so whichever form was
        // built last owns both command fields.
        if ( infoForm == null ) {
            helpCommand =
            new Command( "About", Command.SCREEN, 0 );
            backCommand =
            new Command( "back", Command.BACK, 0 );
            infoForm =
            new Form( "About" );
            infoForm.append(
            "Pocketplay is a professional company which deals in mobile games and other mobile products, " +
            "you can find the best and cheapest games here which can make your game experience much more wonderful, " +
            "each game is selected carefully by our professional staffs in order to make you satisfied. If you have any " +
            "questions or suggestions, please login our website www.pocketplay.example to find the answers or email us at " +
            "support@pocketplay.example, we will be always there and waiting for you!" );
            infoForm.addCommand( helpCommand );
            infoForm.addCommand( backCommand );
            // add a message and command listener to the form
            infoForm.setCommandListener( this );
            showScreen( infoForm );
        }
    }

    public final
    void quitApp() {
        // destroyApp runs first, so its cleanup happens before notifyDestroyed tells the platform
        // the MIDlet has ended.
        destroyApp( true );
        notifyDestroyed();
    }
}
