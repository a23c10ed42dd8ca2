/*
 * Holds one game's moves as a packed byte array and searches it for a board position. loadKifu
 * copies each move's from and to squares out of a Kifu into kifuData as byte pairs followed by a
 * 0,0 terminator. findNextMove then replays those pairs from a new Board, comparing the position
 * before each move with a target board, and on a match returns a Record with gameId, the number of
 * moves replayed and the text of the following moves. Squares are written as bytes and read back
 * with & 0xff.
 */
package com.obtevo.shogilive.sub2;

import android.util.Log;

// Kbk_Data クラス
public final class KifuRecord {
	public int gameId = 0;				// meijin_id
	public short kifuSize = 0;		// 棋譜数
	public int errorCode = 0;
	
	/**
	 * Two bytes per move, from then to; 1200 bytes hold 599 moves plus the two-byte terminator,
	 * which is why loadKifu turns away counts of 600 or more.
	 */
	public final byte[] kifuData = new byte[600 * 2];			// 差分		[0]=f, [1]=t

	// 設定（棋譜を登録）
	public void loadKifu(int game_id2, Kifu kifu)
	{
		gameId = game_id2;
		kifuSize = (short)kifu.countBranches();
		Log.d("KifuApp", "## kifu_to_kbk_data kifu_size=" + kifuSize);

		// Counts of 600 or more return before any byte of kifuData is written.
		if (kifuSize >= 600) {
			Log.e("KifuApp", "*** kifu_size over");
			return;
		}

		for (int move_no=1; move_no<=kifuSize; move_no++) {
			KifuNode node = kifu.getNode(move_no);
			// A missing node stops the copy early, but the terminator below is still placed at
			// index 2*kifuSize.
			if (node == null)
				break;

			// The byte cast keeps the low 8 bits; values up to 255 come back unchanged through the
			// & 0xff reads in findNextMove.
			kifuData[2 * (move_no-1)    ] = (byte)node.from;
			kifuData[2 * (move_no-1) + 1] = (byte)node.to;

			// ログ出力用　f=0だったら警告
			if (node.from == 0) {
				Log.e("KifuApp", "*** kifu_to_kbk_data f=0 t=" + node.to
                        + " move_no=" + move_no + " kifu_size=" + kifuSize);
			}
			if (node.to >= 11 && node.from < 11) {	// t11以上とf0-10
				Log.e("KifuApp", "*** error kifu_to_kbk_data f=0 t=" + node.to
                        + " move_no=" + move_no + " kifu_size=" + kifuSize);
			}
		}
		// Null終端
		kifuData[2 * kifuSize    ] = 0;
		kifuData[2 * kifuSize + 1] = 0;
	}

	// 検索
	public Record findNextMove( Kifu kifu, Board dstBs,
							boolean use_all_level,
							boolean virtual_level2, boolean is_fukanzen )
	{
		// Replays the record from the start position, comparing each position before playing the
		// next move. Returns the first match with its following moves, or null; errorCode becomes 1,
		// 2 or 4 on a bad record.
		errorCode = 0;

		short f;
		short t;
		short capture;
		// bs is the position replayed move by move from a new Board; kifu_board is only passed
		// through to storeMove.
		final Board bs = new Board();
		final Board kifu_board = new Board();
		int hpos;

		// kifu is reset before this replay records moves into it through storeMove and advances
		// moveNumber.
		kifu.reset();

		// 棋譜上の各局面と比較
		for (int i=0; i<=kifuSize; i++)
		{
			// 差分検索
			int same = 0;
			// The labelled block lets the first differing square or hand jump straight to the
			// match check with same set by find_diff; if nothing differs, same stays 0 and the
			// position counts as a match.
			compare:
			if (!use_all_level || bs.sideToMove == dstBs.sideToMove)
			{
				// 盤面の比較
				for (hpos=11; hpos<=99; hpos++ ) {
					// With is_fukanzen, squares where hpos/10 is 1 or 9 are skipped when both
					// boards hold a value whose low four bits are 0 or 1 there.
					if (is_fukanzen) {						// 不完全盤
						int y = hpos/10;
						if ((y == 1 || y == 9) &&
								(dstBs.squares[hpos] & 0x0f) <= 1 && (bs.squares[hpos] & 0x0f) <= 1)
							continue;
					}
					if ( dstBs.squares[hpos] != bs.squares[hpos] ) {
						same = dstBs.find_diff( bs,							// 異なれば場所を返す
								use_all_level, virtual_level2, is_fukanzen );
						break compare;
					}
				}
				// 持ち駒の比較
				for (int prisoner=0; prisoner<2; prisoner++ )
					for (int piece=0; piece<8; piece++ ) {			// 持ち駒
						if ( dstBs.hands[prisoner][piece] != bs.hands[prisoner][piece] ) {
							same = dstBs.find_diff( bs, use_all_level, virtual_level2, is_fukanzen );		// 異なれば場所を返す
							break compare;
						}
					}	// for
			}
			else {
				// 手番表裏別探索の場合
				same = dstBs.find_diff( bs, use_all_level, virtual_level2, is_fukanzen );		// 異なる場所を返す
			}

			// 一致する→抜ける
			if (same == 0) {
				String opt;
				// 棋譜の該当局面の次の指し手を調べる
				if (kifuSize > i) {
					// With moves left, the pair at index i is the move played from the matched
					// position.
					f = (short) (kifuData[2 * i] & 0xff);
					t = (short) (kifuData[2 * i + 1] & 0xff);
					short kt = bs.pieceAt(f);		// 動かす駒
					CounterRecord pm = new CounterRecord();
					pm.left = f;
					pm.top = t;
					pm.right = kt;
					// 棋譜エラーチェック
					if (f == 0)
						Log.e("KifuApp", "*** search 一致 f=0 t=" + pm.top + " move_no=" + kifu.moveNumber + " kifu_size=" + kifuSize);
					if (t >= 11) {	// t11以上とf0-10
						if (kt == 0)
							Log.e("KifuApp", "*** search 一致 error f=" + f + " t=" + pm.top + " move_no=" + kifu.moveNumber + " kifu_size=" + kifuSize);
					}

					// The next move is recorded and played so getMoveString can build the text
					// starting from move i + 1.
					kifu.storeMove(bs, kifu_board, pm, 0, false, 0);

					// 手を進めてboardにセット
					if (bs.applyMove(pm) < 0)
						Log.e("KifuApp", "### *** search 一致 exec_move error move_no=" + kifu.moveNumber + " ");

					// 次の指し手を取得する場合はmove_no 加算
					kifu.moveNumber += 1;

					// 次の手を構成
					opt = kifu.getMoveString(1, i + 1, 5);
				} else {
					Log.d("KifuApp", "### 一致、次の手が無い　i=" + i);
					opt = "";
				}

				// level is how many moves were replayed before the match, e.g. 0 when the target
				// is the start position itself.
				Record pm = new Record();
				pm.index = gameId;
				pm.level = (short) i;
				pm.label = opt;
				return pm;
			}

			// 異なる場合は次の指し手で局面を進める
			f = (short)( kifuData[2*i  ] & 0xff);
			// f of 0 is the terminator and f of 1 also ends the replay; 2 to 10 are logged as bad
			// and stop it too, so only from-values of 11 and up are played.
			if (f <= 1)
				break;
			if (f < 11) {
				Log.e("KifuApp", "*** search error f=" + f);
				break;
			}
			t = (short)( kifuData[2*i+1] & 0xff);
			capture = bs.pieceAt(f);
			// 移動した駒情報を構成
			CounterRecord pm = new CounterRecord();
			pm.left = f;
			pm.top = t;
			pm.right = capture;

			// 棋譜エラーチェック
			if (t >= 11) {	// t11以上とf0-10
				// A move onto a square whose source square is empty sets errorCode 1 and ends the
				// search.
				if (capture == 0) {
					Log.e("KifuApp", "*** search error f=" + f + " t=" + pm.top + " k=" + capture + " move_no=" + kifu.moveNumber + " kifu_size=" + kifuSize);
					errorCode = 1;
					break;
				}
			}

			// 自分の駒を取る
			short square = bs.squares[t & 0x7f];		// 取る駒表記
			// t & 0x7f masks the high bit before indexing; the check covers only moves from a
			// board square (f up to 99) onto an occupied square, and equal 0x80 bits on both
			// pieces set errorCode 2.
			if (f <= 99 && t >= 11 && square != 0) {	// 盤上
				if (( bs.squares[f] & 0x80 ) == ( square & 0x80)) {
					Log.e("KifuApp", "*** 自分の駒を取る kt=" + square + " t=" + pm.top + " f=" + pm.left
									+ " move_no=" + kifu.moveNumber);
					errorCode = 2;
					break;
				}
			}

			int result = kifu.storeMove(bs, kifu_board, pm, 0, false, 5);
			// A storeMove failure of -1 ends the replay without setting errorCode.
			if (result == -1) {
				Log.e("KifuApp", "*** store_kifu error move_no=" + kifu.moveNumber + " game_id=" + gameId);
				break;
			}
			hpos = bs.applyMove(pm);
			// hpos is reused for applyMove's result; a negative value sets errorCode 4.
			if (hpos < 0) {
				Log.e("KifuApp", "### *** exec_move error move_no=" + kifu.moveNumber + " game_id=" + gameId);
				errorCode = 4;
				break;
			}
			kifu.moveNumber += 1;
		
			// 局面の状態をクリア
			bs.nextTurn();
		}
		// No position matched, either because the record ran out or because an error broke the
		// loop.
		return null;
	}
}
