// Stand-in for the SMS billing service (the charge message sent in state 220). It is not the real
// service: no message is sent and every charge answers unpaid.
public
final class CodeChecker {
	public static
	boolean verify( String serviceNumber, String code ) {
		return false;
	}
}
