import java.util.Hashtable;

// Name-keyed store of built images, shared by the canvas.
public
final class LookupTable {
	private Hashtable table;

	public
	LookupTable( int capacity ) {
		table = new Hashtable( capacity );
	}

	public
	Object get( String key ) {
		return table.get( key );
	}

	public
	void put( Object value, String key ) {
		table.put( key, value );
	}
}
