/*
 * Saves and loads five high scores and the canvas's checkCount as one 16-byte record in a record
 * store named temp. save places the current score into the sorted table, encodes it and replaces
 * the whole store. load decodes the first record back into the canvas fields. Each method opens
 * the store, keeps it in the shared store field and closes it again, and record-store errors are
 * dropped without a message.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public
final class ScoreStore {
	public GameCanvas game;
	public byte[] buffer;
	public RecordStore store = null;

	public
	ScoreStore( GameCanvas canvas ) {
		game = canvas;
	} //关联Games


	/**
	 * Opens the store, creating it if absent, and reports whether it holds at least one record.
	 */
	public
	boolean hasRecords() {
		boolean hasRecords = false;
		try {
			store = RecordStore.openRecordStore( "temp", true );
			RecordEnumeration re = store.enumerateRecords( null, null, false );
			if ( re.hasNextElement() )
				hasRecords = true;
			else hasRecords = false;
			closeStore(); // 关闭记录集
		} catch ( RecordStoreException ex ) {}
		return hasRecords;
	}

	public
	void save() {
		buffer = new byte[ 16 ];

		try {
// 把当前最高积分放好序列
			if ( game.score > game.highScores[ 0 ] )
				game.highScores[ 0 ] = game.score;
			for ( int i = 0; i < 4; i++ ) {
				if ( game.highScores[ i ] > game.highScores[ i + 1 ] ) { //如果当前的strength比队列中的后面一个要大
					System.out.println( "S   " + game.highScores[ i ] ); //同时即当前小于队列中的第一个strength
					int temp = game.highScores[ i ]; //进行升序排序
					game.highScores[ i ] = game.highScores[ i + 1 ];
					game.highScores[ i + 1 ] = temp;
				}
			}

			// Each score is written as three big-endian bytes, keeping only its low 24 bits, which
			// allows values up to 16777215. checkCount keeps only its low 8 bits.
			buffer[ 0 ] = ( byte ) ( game.highScores[ 0 ] >> 16 & 0xff );
			buffer[ 1 ] = ( byte ) ( game.highScores[ 0 ] >> 8 & 0xff );
			buffer[ 2 ] = ( byte ) ( game.highScores[ 0 ] & 0xff );
			buffer[ 3 ] = ( byte ) ( game.highScores[ 1 ] >> 16 & 0xff );
			buffer[ 4 ] = ( byte ) ( game.highScores[ 1 ] >> 8 & 0xff );
			buffer[ 5 ] = ( byte ) ( game.highScores[ 1 ] & 0xff );
			buffer[ 6 ] = ( byte ) ( game.highScores[ 2 ] >> 16 & 0xff );
			buffer[ 7 ] = ( byte ) ( game.highScores[ 2 ] >> 8 & 0xff );
			buffer[ 8 ] = ( byte ) ( game.highScores[ 2 ] & 0xff );
			buffer[ 9 ] = ( byte ) ( game.highScores[ 3 ] >> 16 & 0xff );
			buffer[ 10 ] = ( byte ) ( game.highScores[ 3 ] >> 8 & 0xff );
			buffer[ 11 ] = ( byte ) ( game.highScores[ 3 ] & 0xff );
			buffer[ 12 ] = ( byte ) ( game.highScores[ 4 ] >> 16 & 0xff );
			buffer[ 13 ] = ( byte ) ( game.highScores[ 4 ] >> 8 & 0xff );
			buffer[ 14 ] = ( byte ) ( game.highScores[ 4 ] & 0xff );
			buffer[ 15 ] = ( byte ) ( game.checkCount & 0xff );

			// Deleting the store before adding to it leaves exactly one record, the one load
			// reads.
			if ( hasRecords() == true ) {
				deleteStore(); // 删除已保存的游戏积分
				store = RecordStore.openRecordStore( "temp", true );
				store.addRecord( buffer, 0, buffer.length ); // 添加新的积分记录
				closeStore(); // 关闭记录集
			} else {
				store = RecordStore.openRecordStore( "temp", true );
				store.addRecord( buffer, 0, buffer.length );
				closeStore();
			}
			buffer = null;
		} catch ( NullPointerException ex ) {} catch ( RecordStoreException ex ) {}
	}


	public
	void load() {
		try {
			store = RecordStore.openRecordStore( "temp", true );
			buffer = new byte[ 16 ];// 每次上载前清除缓冲区
			RecordEnumeration re = store.enumerateRecords( null, null, false );
			// With no record, nextRecordId throws an InvalidRecordIDException. That is a
			// RecordStoreException caught below, so the scores stay as they were.
			int id = re.nextRecordId();
			buffer = store.getRecord( id ); // 将记录区赋值给在游戏开头设置的缓冲区
			// Masking after each shift drops the byte's sign extension. Bytes 0x01, 0x02 and 0x03
			// decode to 66051.
			game.highScores[ 0 ] = ( ( ( buffer[ 0 ] << 16 ) & 0xff0000 ) + ( ( buffer[ 1 ] << 8 ) & 0xff00 ) + ( buffer[ 2 ] & 0xff ) );
			game.highScores[ 1 ] = ( ( ( buffer[ 3 ] << 16 ) & 0xff0000 ) + ( ( buffer[ 4 ] << 8 ) & 0xff00 ) + ( buffer[ 5 ] & 0xff ) );
			game.highScores[ 2 ] = ( ( ( buffer[ 6 ] << 16 ) & 0xff0000 ) + ( ( buffer[ 7 ] << 8 ) & 0xff00 ) + ( buffer[ 8 ] & 0xff ) );
			game.highScores[ 3 ] = ( ( ( buffer[ 9 ] << 16 ) & 0xff0000 ) + ( ( buffer[ 10 ] << 8 ) & 0xff00 ) + ( buffer[ 11 ] & 0xff ) );
			game.highScores[ 4 ] = ( ( ( buffer[ 12 ] << 16 ) & 0xff0000 ) + ( ( buffer[ 13 ] << 8 ) & 0xff00 ) + ( buffer[ 14 ] & 0xff ) );
			game.checkCount = ( short ) ( buffer[ 15 ] & 0xff );
			buffer = null; // 再次清除缓冲区记录，有助于节省内存
			closeStore();
		} catch ( RecordStoreException e ) {}
	}

	private static
	void deleteStore() {
		try {
			RecordStore.deleteRecordStore( "temp" );
		} catch ( RecordStoreException rse ) {
			System.err.println( rse.getMessage() );
		}
	}

	private
	void closeStore() {
		try {
			if ( store != null ) {
				store.closeRecordStore(); // 关闭当前的记录集
			}

		} catch ( RecordStoreException e ) {
			;
		}
	}

}
