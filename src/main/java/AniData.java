import java.io.DataInputStream;
import java.io.IOException;

// One animation set: image names, clips cut from them, frames made of clips, and animations made of frames.
public
final class AniData {
	public int count;
	public String[] names;
	public int clipCount;
	public int[][] clipData;	// {image, x, y, w, h}
	public int frameCount;
	public int[][][] frameTable;	// {clip, dx, dy} per clip of a frame
	public int[] frameLengths;
	public int animCount;
	public int[][] sequences;	// frame ids of each animation

	public
	void load( DataInputStream in ) {
		try {
			count = in.readShort();
			names = new String[ count ];
			for ( int i = 0; i < count; i++ )
				names[ i ] = in.readUTF();
			clipCount = in.readShort();
			clipData = new int[ clipCount ][ 5 ];
			for ( int c = 0; c < clipCount; c++ )
				for ( int k = 0; k < 5; k++ )
					clipData[ c ][ k ] = in.readShort();
			frameCount = in.readShort();
			frameLengths = new int[ frameCount ];
			frameTable = new int[ frameCount ][][];
			for ( int f = 0; f < frameCount; f++ ) {
				frameLengths[ f ] = in.readShort();
				frameTable[ f ] = new int[ frameLengths[ f ] ][ 3 ];
				for ( int i = 0; i < frameLengths[ f ]; i++ )
					for ( int k = 0; k < 3; k++ )
						frameTable[ f ][ i ][ k ] = in.readShort();
			}
			animCount = in.readShort();
			sequences = new int[ animCount ][];
			for ( int a = 0; a < animCount; a++ ) {
				sequences[ a ] = new int[ in.readShort() ];
				for ( int i = 0; i < sequences[ a ].length; i++ )
					sequences[ a ][ i ] = in.readShort();
			}
			in.close();
		} catch ( IOException e ) {
			throw new RuntimeException( "bad animation data" );
		}
	}
}
