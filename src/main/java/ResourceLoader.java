/*
 * Resolves each name under one folder built from the bank letter, so bank 'a' reads from "/a/".
 * Images are created once and then served from the cache until clearCache, while data files open
 * as a new stream on every call. A missing image or file raises an unchecked RuntimeException
 * naming the full path.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// Loads images and data files from one bank of the jar (folder "/" + bank letter), caching images by name.
public
final class ResourceLoader {
	private String folder;
	private Hashtable cache;

	public
	ResourceLoader( char bank, int capacity ) {
		folder = "/" + bank + "/";
		cache = new Hashtable( capacity );
	}

	public
	Image loadImage( String name ) {
		Image img = ( Image )cache.get( name );
		if ( img == null ) {
			try {
				img = Image.createImage( folder + name );
			} catch ( IOException e ) {
				throw new RuntimeException( "missing image " + folder + name );
			}
			cache.put( name, img );
		}
		return img;
	}

	public
	DataInputStream readFile( String name ) {
		InputStream in = getClass().getResourceAsStream( folder + name );
		if ( in == null )
			throw new RuntimeException( "missing file " + folder + name );
		return new DataInputStream( in );
	}

	public
	void clearCache() {
		cache.clear();
	}
}
