// Debug message sink.
public
final class Log {
	public static
	void print( String msg ) {
		System.out.println( msg );
	}
}
