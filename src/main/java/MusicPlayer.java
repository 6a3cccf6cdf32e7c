import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

//游戏背景音乐
public final
class MusicPlayer implements PlayerListener {
    public
    Player      player      = null;
    public
    InputStream stream      = null;
    public static InputStream[] streams     = null;
    public static byte[][]      dataBuffers = null;
    // the media sounds

    public static final String[] resourcePaths = { "/cj.mid", "/caidan.mid" };



    public
    MusicPlayer() {
        // 加载声音


        if ( streams == null ) { // first time
            streams = new InputStream[ 2 ];
            dataBuffers = new byte[ 2 ][];
        }

        // 轮空每个资源播放者
        for ( int i = 0; i < 2; i++ ) { //2为声音文件个数
            streams[ i ] = this.getClass().getResourceAsStream( resourcePaths[ i ] );
            try {
                // Read until the end, as available may be less than the full file and a single
                // read may return fewer bytes than asked.
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[ 1024 ];
                for ( int n; ( n = streams[ i ].read( buffer ) ) != -1; )
                    data.write( buffer, 0, n );
                dataBuffers[ i ] = data.toByteArray();
            }
            catch ( IOException e ) {
            }
            finally {
                try {
                    streams[ i ].close();
                }
                catch ( IOException e ) {
                }
            }
        }
    }

    //音乐自动播放
    public
    void play( final String which, int level ) {
        // 空闲资源
        try {
            // Only one player runs at a time; the previous one is closed before the next is built.
            if ( player != null ) {
                player.close();
                player = null;
                stream = null;
            }

            // 识别需要播放的音乐

            if ( which.equals( resourcePaths[ 0 ] ) ) {
                // A name matching neither path leaves stream null, and createPlayer then fails.
                stream = new ByteArrayInputStream( dataBuffers[ 0 ] );
            } else if ( which.equals( resourcePaths[ 1 ] ) ) {
                stream = new ByteArrayInputStream( dataBuffers[ 1 ] );
            }
            // 创建Player对象
            player = Manager.createPlayer( stream, "audio/midi" );

            player.realize(); // 音频播放准备

            // 设置循环
            player.setLoopCount( -1 );

            // 设置播放器
            player.prefetch();
            player.start(); // 实际播放开始
            // The volume is set after start because the player exists only once realized.
            setVolume( level ); // 设置音量
            System.out.println( "startmusic" );
        }
        catch ( IOException ex ) {
            System.out.println( "gan" );
        }
        catch ( MediaException ex ) {
            System.out.println( "gan1" );
        }

    }

    /**
     * 播放事件的侦听器
     *
     * @param player the <jsr>javax.microedition.media.Player</jsr> object
     * @param event  the event name
     * @param data   any event data
     */
    public void playerUpdate( Player player, String event, Object data ) {
        // This listener acts only if added to a player; none is added in play.
        if ( event.equals( "endOfMedia" ) ) {
            // stop the player and close resources
            player.deallocate();
            player.close();
        }
    }

    //音量设置
    public
    void setVolume( int level ) {
        if ( player == null ) // check the player object
            return;
        // obtain the volume control
        Control[] ctrls = player.getControls();
        // MicroEmulator's MIDI player gives null instead of an empty array.
        for ( int i = 0; ctrls != null && i < ctrls.length; i++ ) {
            if ( ctrls[ i ] instanceof VolumeControl ) {
                VolumeControl volume = ( VolumeControl )ctrls[ i ];
                volume.setLevel( level );
                break;
            }
        }
    }

    //音乐停止
    public
    void stop() {
        // 是否结束
        if ( player == null )
            return;
        try {
            //停止player
            player.stop();
            player.deallocate();
            // player is not set to null, so a later stop call would act on a closed player and
            // only print the error.
            player.close();
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }
}
