/*
 * Evaluates gomoku positions and picks the computer's move. A flat 588-int array holds three
 * 196-cell planes: cell states on a 14-wide grid with a wall ring, then each candidate cell's
 * score for player 1 and for player 2. placeStone keeps the score planes current by rescoring
 * candidates along the eight rays from each new stone through scoreCell, evaluateLine, scanLine
 * and the static score table. findBestMove takes an immediate win or block if one exists,
 * otherwise runs search, an alpha-beta negamax over copied boards whose leaves play out forcing
 * sequences, inside an aspiration window seeded from that player's previous result.
 */
import java.util.Vector;

public final class GomokuBoard {

    /**
     * Cells 0-195: 0 empty, 1 and 2 stones, 3 an empty candidate within two steps of a stone, 4
     * wall; a candidate's scores live at cell + 196 for player 1 and cell + 392 for player 2.
     */
    public int[] board;
    /**
     * Neighbour offsets in the 14-wide layout: ±1 along a row, ±14 along a column, ±13 and ±15 on
     * the diagonals.
     */
    private int[] directions = { -15, -14, -13, -1, 1, 13, 14, 15 };
    private static int[][][] scoreTable;
    /**
     * Last findBestMove result per player, indexed 1 or 2 (slot 0 unused), used as the centre of
     * the next aspiration window.
     */
    private int[] lastEstimates = { 0, 0, 0 };

    public final ScoreEntry createMove() {
        return new ScoreEntry( this );
    }

    public GomokuBoard() {
        this.board = new int[ 588 ];
    }

    /**
     * Copies all three planes, so the copy's scores match its stones and search can place stones
     * without touching this board.
     */
    private GomokuBoard copyBoard() {
        GomokuBoard copy = new GomokuBoard();
        for ( int i = 0; i < 588; i++ ) {
            copy.board[ i ] = this.board[ i ];
        }
        return copy;
    }
    
    /**
     * Leaves a 12x12 playing area inside a ring of 4s; the ring lets line scans stop without
     * bounds checks.
     */
    public final void clearBoard() {
    	for(int i=0;i<588;i++)this.board[i]=0;
    	for(int i=0;i<14;i++)
    		for(int j=0;j<14;j++)board[i*14+j]=0;
    	for(int i=0;i<14;i++){
    		board[(i+1)*14 -1]=4;
    		board[i*14]=4;
    	}
    	for(int i=0;i<14;i++){
    		// 14*14-i-1 runs from 195 down to 182, the last row.
    		board[14*14-i-1]=4;
    		board[i]=4;
    	}
    }

	/**
	 * Counts the player's stones on both sides of index along one axis, not counting index itself;
	 * four or more means a stone at index makes five. For an index inside the ring, the wall stops
	 * each loop before it leaves the array.
	 */
	private boolean checkLineAt(int index, int offset, int player) {
		int count = 0;
		int k = 1;
		for (  ; this.board[ index + ( k * offset ) ] == player; k++ ) {
		    count++;
		}
		k = 1;
		for ( ; this.board[ index - ( k * offset ) ] == player; k++ ) {
		    count++;
		}
		if ( count >= 4 )
		    return true;
		else
		    return false;
    }

    /**
     * The value at index is never read, so this answers whether playing there would win.
     */
    private boolean isWinAt( int index, int player ) {
    	if ( checkLineAt( index, 13, player ) ) {
    	    return true;
    	} else if ( checkLineAt( index, 14, player ) ) {
    	    return true;
    	} else if ( checkLineAt( index, 15, player ) ) {
    	    return true;
    	} else if ( checkLineAt( index, 1, player ) ) {
    	    return true;
    	} else {
    	    return false;
    	}
    }

    /**
     * Same count as checkLineAt, but records each matched cell and then index itself.
     */
    private boolean collectLine( Vector lineBuffer, int index, int offset, int player ) {
        int count = 0;
        int k = 1;
        for ( ; this.board[ index + ( k * offset ) ] == player; k++ ) {
            lineBuffer.addElement( new Integer( index + ( k * offset ) ) );
            count++;
        }
        k = 1;
        for ( ; this.board[ index - ( k * offset ) ] == player; k++ ) {
            lineBuffer.addElement( new Integer( index - ( k * offset ) ) );
            count++;
        }
        lineBuffer.addElement( new Integer( index ) );
        if ( count >= 4 )
            return true;
        else
            return false;
    }

    /**
     * The buffer is emptied before each axis, so on true it holds exactly the run plus index; on
     * false it holds the cells from the horizontal attempt.
     */
    public final boolean findLine( Vector lineBuffer, int index, int player ) {
        lineBuffer.removeAllElements();
        
        if ( collectLine( lineBuffer, index, 13, player ) ) {
            return true;
        }
        lineBuffer.removeAllElements();
        if ( collectLine( lineBuffer, index, 14, player ) ) {
            return true;
        }
        lineBuffer.removeAllElements();
        if ( collectLine( lineBuffer, index, 15, player ) ) {
            return true;
        }
        lineBuffer.removeAllElements();
        if ( collectLine( lineBuffer, index, 1, player ) ) {
            return true;
        }
        return false;
    }

    /**
     * Only an in-range empty or candidate cell is accepted; walls and stones return false.
     */
    public final boolean placeStone( int index, int player ) {
        if ( index < 0 || index >= 196 ) {
            return false;
        }
        if ( this.board[ index ] == 4 ) {
            return false;
        }
        if ( this.board[ index ] != 3 && this.board[ index ] != 0 ) {
            return false;
        }
        this.board[ index ] = player;

        // Marks empty cells up to two steps away as candidates. The two wall columns are adjacent
        // in linear order, so a two-step hop off an edge lands on wall, never on another row, and
        // walls are never marked.
        for ( int i = 0; i < 8; i++ ) {
            for ( int k = 1; k <= 2; k++ ) {
                int dir = index + ( this.directions[ i ] * k );
                if ( dir >= 0 && dir < 196 ) {
                	if ( this.board[ dir ] == 0 )this.board[ dir ] = 3;
                }
            }
        }
        // Rescores candidates up to five steps out on each ray for player 1; a ray stops at the
        // wall but passes over stones, and cells farther away keep their earlier scores.
        for ( int i = 0; i < 8; i++ ) {
            for ( int k = 1; k <= 5; k++ ) {
                int dir = index + ( this.directions[ i ] * k );
                if ( dir >= 0 && dir < 196 ) {
                   int state = this.board[ dir ];
                   if ( state == 3 ) {
                       int score = scoreCell( dir, 1 );
                       this.board[ dir + 196 ] = score;
                   }
                   if ( state == 4 ) {
                       break;
                   }
                }
            }
        }
        // The same pass for player 2, into the third plane.
        for ( int i = 0; i < 8; i++ ) {
            for ( int k = 1; k <= 5; k++ ) {
                int dir = index + ( this.directions[ i ] * k );
                if ( dir >= 0 && dir < 196 ) {
                    int state = this.board[ dir ];
                    if ( state == 3 ) {
                        int score = scoreCell( dir, 2 );
                        this.board[ dir + 392 ] = score;
                    }
                    if ( state == 4 ) {
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * stoneCount is the run of the player's stones next to index. If that run ends on an empty
     * cell followed by another of the player's stones, one gap is crossed and runLength counts
     * stones on both sides of it. blockedEnd is 1 when the scan ends on wall or an opponent stone.
     * Example P P _ P X, X the opponent: stoneCount 2, openGap 1, runLength 3, blockedEnd 1.
     */
    private void scanLine( int index, int offset, int player, LineScan outResult ) {
        outResult.openGap = 0;
        outResult.blockedEnd = 0;

        int opponent = opponentOf( player );
        int k = 0;
        int stopKind;
        do {
            k++;
            stopKind = this.board[ index + ( k * offset ) ];
        } while ( stopKind == player );
        outResult.stoneCount = k - 1;
        outResult.runLength = k - 1;

        // With no adjacent stones the gap and block flags stay 0 whatever lies beyond.
        if ( outResult.runLength == 0 ) {
            return;
        }
        if ( stopKind == 4 || stopKind == opponent ) {
            outResult.blockedEnd = 1;
            return;
        }
        stopKind = this.board[ index + ( ( k + 1 ) * offset ) ];
        if ( stopKind == player ) {
            outResult.openGap = 1;
            do {
                k++;
                stopKind = this.board[ index + ( k * offset ) ];
            } while ( stopKind == player );
            if ( stopKind == 4 || stopKind == opponent ) {
                outResult.blockedEnd = 1;
            }
            // k stops one past the second run; subtracting 2 drops that cell and the gap, e.g. P P
            // _ P X stops at k 5, giving 3.
            outResult.runLength = k - 2;
        }
    }

	/**
	 * Sums both directions, so counts describe the line through index without index itself. Four
	 * or more contiguous stones mean a five, 16384; otherwise values are folded into the table's
	 * ranges. Example: two open stones on one side and one on the other give run 3, gap 0, blocked
	 * 0, scoring 400.
	 */
	private int evaluateLine( int index, int offset, int player ) {
		LineScan line = new LineScan( this );
		scanLine( index, offset, player, line );
		int nStoneCount = line.stoneCount;
		int nOpenGap = line.openGap;
		int nRunLength = line.runLength;
		int nBlockedEnd = line.blockedEnd;
		scanLine( index, -offset, player, line );
		nStoneCount += line.stoneCount;
		nOpenGap += line.openGap;
		nRunLength += line.runLength;
		nBlockedEnd += line.blockedEnd;
		
		if ( nStoneCount >= 4 ) {
		    return 16384;
		} else {
		    if ( nRunLength > 4 ) {
		        nRunLength = 4;
		    }
		    // Blocked at both ends, a line is dropped unless stones plus gap reach four, e.g. run
		    // 2 with gap 1 becomes run 0; it is then looked up as blocked on one side.
		    if ( nBlockedEnd == 2 ) {
		        if ( ( nRunLength + nOpenGap ) < 4 ) {
		            nRunLength = 0;
		        }
		        nBlockedEnd = 1;
		    }
		    // A gap on each side discounts two stones and counts one gap, e.g. run 3 becomes run
		    // 1.
		    if ( nOpenGap == 2 ) {
		        nRunLength -= 2;
		        if ( nRunLength < 0 ) {
		            nRunLength = 0;
		        }
		        nOpenGap = 1;
		    }
		    return scoreTable[ nRunLength ][ nOpenGap ][ nBlockedEnd ];
		}
    }

    /**
     * Sums the four axes and counts those worth at least 10. Two such axes multiply the total by
     * 3/2; three, with a total still below 80, double it. Example: two axes of 42 give 84, then
     * 126; three axes of 10 give 30, 45, then 90.
     */
    private int scoreCell( int index, int player ) {
        int totalScore = 0;
        int count = 0;
        int lineScore = evaluateLine( index, 15, player );
        totalScore += lineScore;
        if ( lineScore >= 10 ) {
            count++;
        }
        lineScore = evaluateLine( index, 13, player );
        totalScore += lineScore;
        if ( lineScore >= 10 ) {
            count++;
        }
        lineScore = evaluateLine( index, 14, player );
        totalScore += lineScore;
        if ( lineScore >= 10 ) {
            count++;
        }
        lineScore = evaluateLine( index, 1, player );
        totalScore += lineScore;
        if ( lineScore >= 10 ) {
            count++;
        }
        if ( count > 1 ) {
            totalScore = ( totalScore * 3 ) / 2;
        }
        if ( count > 2 ) {
            if ( totalScore < 80 ) {
                totalScore *= 2;
            }
        }
        if ( totalScore >= 16384 ) {
        	totalScore = 16384;
        }
        return totalScore;
    }
    
    /**
     * Plain four-axis sum with no multi-axis bonus, capped at 16384; used by the forcing playout.
     */
    private int sumLineScores(int index, int player) {
		int score = evaluateLine( index, 15, player );
		score += evaluateLine( index, 14, player );
		score += evaluateLine( index, 13, player );
		score += evaluateLine( index, 1, player );
		if ( score >= 16384 )score = 16384;
    	return score;
    }
    
    /**
     * Rates each candidate as its own score plus half the opponent's, e.g. own 42 and opponent 400
     * give 42 + 800/4 = 242. Strict comparison keeps the lowest index among ties; with no
     * candidates the score stays -1.
     */
    private ScoreEntry bestCell( int player ) {
    	
        ScoreEntry bestMove = new ScoreEntry( this );
        bestMove.score = -1;
        int offset, opponentOffset;
        if ( player == 1 ) {
            offset = 196;
            opponentOffset = 392;
        } else {
            offset = 392;
            opponentOffset = 196;
        }
        for ( int i = 0; i < 196; i++ ) {
            if ( this.board[ i ] == 3 ) {
                int score = this.board[ offset + i ];
                score += ( this.board[ opponentOffset + i ] * 2 ) / 4;
                if ( score > 16384 ) {
                    score = 16384;
                }
                if ( score > bestMove.score ) {
                    bestMove.score = score;
                    bestMove.cell = i;
                }
            }
        }
        return bestMove;
    }
    
	/**
	 * outMove receives a cell and a score from player's side; the receiver board is never
	 * modified, since leaves and children work on copies. It starts from bestCell and returns at
	 * once if that cell wins.
	 */
	private void search( int player, ScoreEntry outMove, int depth, int alpha, int beta ) {
		outMove.copyFrom(bestCell(player));

		if ( this.isWinAt( outMove.cell, player ) ) {
		    return;
		}
		// At depth 0 the position is judged by a playout on a copy instead of further branching.
		if ( depth == 0 ) {
			
			// 1: the searching side wins the forcing sequence, -1: the other side wins, 0: no forced result
			int result = 0;
		    ListState state = new ListState(this);
		    state.moves = 0;
	        state.player = 0;
	        
			int firstPlayer = player;
			state.player = firstPlayer;
			state.moves = 0;
			GomokuBoard boardCopy = this.copyBoard();
			ScoreEntry move = new ScoreEntry(boardCopy);
			move.copyFrom(boardCopy.bestCell(state.player));
			// Each side in turn takes its best cell while that cell rates at least 90 and the
			// combined line sums there exceed 62.
			while (move.score >= 90) {
			    // A five available on the very first move counts as an outright win.
			    if ((state.moves == 0) && (move.score == 16384)) {
			        result = 1;
			        break;
			    }
			    int totalScore = boardCopy.sumLineScores(move.cell, opponentOf(state.player)) / 2;
			    totalScore += boardCopy.sumLineScores(move.cell, state.player);
			    if (totalScore > 62) {
			        // moves includes the winning stone, so a win found here leaves moves at 1 or
			        // more.
			        state.moves++;
			        if (boardCopy.isWinAt(move.cell, state.player)) {
			            result = state.player == firstPlayer ? 1 : -1;
			            break;
			        }
			        boardCopy.placeStone(move.cell, state.player);
			        state.player = opponentOf(state.player);
			        move.copyFrom(boardCopy.bestCell(state.player));
			    }
			    else break;
			}
			if ( result != 0 ) {
			    if ( state.moves == 0 ) {
			        outMove.score = 16384;
			    } else {
			        // Shorter forced wins rate higher: 1400 minus 50 per move, moves capped at 12,
			        // e.g. move 3 gives 1250, or -1250 if the other side wins; the floor is 800.
			        if ( state.moves > 12 ) {
			            state.moves = 12;
			        }
			        int value = 1400;
			        while ( state.moves != 0 ) {
			            value -= 50;
			            state.moves--;
			        }
			        outMove.score = value * result;
			    }
			} else {
			    // static evaluation of the copied board for the side to move
			    int offset, opponentOffset;
			    if ( state.player == 1 ) {
			        offset = 196;
			        opponentOffset = 392;
			    } else {
			        offset = 392;
			        opponentOffset = 196;
			    }
			    // Own minus opponent scores summed over all candidates, plus the best own score;
			    // with no candidates maxScore stays -5000.
			    int maxScore = -5000;
			    int balance = 0;
			    for ( int i = 0; i < 196; i++ ) {
			        if ( boardCopy.board[ i ] == 3 ) {
			            int score = boardCopy.board[ offset + i ];
			            balance += score - boardCopy.board[ opponentOffset + i ];
			            if ( score > maxScore ) {
			                maxScore = score;
			            }
			        }
			    }
			    int value = balance + maxScore;
			    if ( value > 16384 ) {
			        value = 16384;
			    }
			    if ( value < -16384 ) {
			        value = -16384;
			    }
			    // The value is for state.player; negating converts it to firstPlayer's side when
			    // the playout ended on the other side's turn.
			    if ( state.player != firstPlayer ) {
			        value = -value;
			    }
			    outMove.score = value;
			}
		} else {
		    // Every candidate is rated as in bestCell and inserted into candidateList, whose first
		    // ten entries are searched.
		    int candidateCount;
		    HighScores candidateList = new HighScores( this );
		    ScoreEntry move = new ScoreEntry( this );
		    candidateList.reset();
		    int offset, opponentOffset;
		    if ( player == 1 ) {
		        offset = 196;
		        opponentOffset = 392;
		    } else {
		        offset = 392;
		        opponentOffset = 196;
		    }
		    ScoreEntry entry = new ScoreEntry( this );
		    for ( int i = 0; i < 196; i++ ) {
		        if ( this.board[ i ] == 3 ) {
		            entry.cell = i;
		            entry.score = this.board[ offset + i ];
		            entry.score += ( this.board[ opponentOffset + i ] * 2 ) / 4;
		
		            if ( entry.score > 16384 ) {
		                entry.score = 16384;
		            }
		            candidateList.insert( entry );
		        }
		    }
		    candidateCount = 10;
		    int opponent = opponentOf( player );
		    GomokuBoard board = this.copyBoard();
		    // The first entry gets the full window, negated and swapped as negamax requires.
		    int cell = candidateList.entries[0].cell;
		    board.placeStone( cell, player );
		    board.search( opponent, move, depth - 1, -beta, -alpha );
		    outMove.score = -move.score;
		    outMove.cell = cell;
		    // Later entries are tried only if the first result neither exceeds beta nor reaches a
		    // five.
		    if ( outMove.score <= beta && outMove.score < 16384 ) {
		        if ( outMove.score > alpha ) {
		            alpha = outMove.score;
		        }
		        for ( int i = 1; i < candidateCount; i++ ) {
		            board = this.copyBoard();
		            cell = candidateList.entries[ i ].cell;
		            board.placeStone( cell, player );
		            // Zero-width test at alpha; a result above it is searched again on the same
		            // board with the full window, which works because search leaves its receiver
		            // unchanged.
		            board.search( opponent, move, depth - 1, -alpha, -alpha );
		            int value = -move.score;
		            if ( value > outMove.score ) {
		                outMove.score = value;
		                outMove.cell = cell;
		            }
		            if ( value > alpha ) {
		                // A result above beta or a five ends the search with the best so far.
		                if ( value > beta ) {
		                    return;
		                }
		                if ( value >= 16384 ) {
		                    return;
		                }
		                board.search( opponent, move, depth - 1, -beta, -alpha );
		                value = -move.score;
		                if ( value > alpha ) {
		                    alpha = value;
		                }
		                if ( value > outMove.score ) {
		                    outMove.score = value;
		                    outMove.cell = cell;
		                }
		                if ( value > beta ) {
		                    return;
		                }
		                if ( value >= 16384 ) {
		                    return;
		                }
		            }
		        }
		    }
		}
    }

    /**
     * An immediate five for nextPlayer is taken first, then a cell blocking the opponent's five;
     * both return score 9999 without searching.
     */
    public final ScoreEntry findBestMove( int nextPlayer, int depth ) {
        boolean foundImmediateWin = false;
        ScoreEntry move = new ScoreEntry( this );

        for ( int i = 0; i < 196; i++ ) {
            if ( this.board[ i ] != 3 ) {
                continue;
            }
            if ( this.isWinAt( i, nextPlayer ) ) {
                move.cell = i;
                foundImmediateWin = true;
                break;
            }
        }
        // otherwise block a cell where the opponent would complete five
        if ( !foundImmediateWin ) {
            int opponent = opponentOf( nextPlayer );
            for ( int i = 0; i < 196; i++ ) {
                if ( this.board[ i ] != 3 ) {
                    continue;
                }
                if ( this.isWinAt( i, opponent ) ) {
                    move.cell = i;
                    foundImmediateWin = true;
                    break;
                }
            }
        }
        if ( foundImmediateWin ) {
            move.score = 9999;
            return move;
        }
        int totalScore;
        // Window of ±50 around the previous result; a score above moves it to [score, score +
        // 2×width], below moves it down likewise, and a score inside closes it and ends the loop,
        // as does 16384 or more. Example: previous 100 gives [50,150]; 300 moves it to [300,500];
        // 320 then ends with 320 stored.
        int alpha = this.lastEstimates[ nextPlayer ] - 50;
        int beta = this.lastEstimates[ nextPlayer ] + 50;
        for ( totalScore = 0; alpha != beta && totalScore < 16384; ) {
            int range = beta - alpha;
            this.search( nextPlayer, move, depth, alpha, beta );
            totalScore = move.score;
            if ( totalScore > beta ) {
                alpha = totalScore;
                beta = totalScore + ( range << 1 );
            }
            else if ( totalScore < alpha ) {
                beta = totalScore;
                alpha = totalScore - ( range << 1 );
            }
            else {
                beta = totalScore;
                alpha = totalScore;
            }
        }
        this.lastEstimates[ nextPlayer ] = totalScore;
        return move;
    }

    /**
     * Any value other than 1 maps to 1.
     */
    private static int opponentOf( int player ) {
        return player == 1 ? 2 : 1;
    }

    /**
     * Row x+1, column y+1, skipping the wall; x and y run 0 to 11, e.g. (0,0) is 15 and (11,11) is
     * 180.
     */
    public static int indexOf( int x, int y ) {
        return ( x + 1 ) * 14 + ( y + 1 );
    } 

    static {
        // Indexed by run 0-4, gap 0-1 and blocked 0-1 as reduced by evaluateLine; a run of zero
        // scores nothing.
        GomokuBoard.scoreTable = new int [ 5 ] [ 2 ] [ 2 ];
        GomokuBoard.scoreTable[ 0 ][ 0 ][ 0 ] = 0;
        GomokuBoard.scoreTable[ 0 ][ 0 ][ 1 ] = 0;
        GomokuBoard.scoreTable[ 0 ][ 1 ][ 0 ] = 0;
        GomokuBoard.scoreTable[ 0 ][ 1 ][ 1 ] = 0;
        GomokuBoard.scoreTable[ 1 ][ 0 ][ 0 ] = 10;
        GomokuBoard.scoreTable[ 1 ][ 0 ][ 1 ] = 2;
        GomokuBoard.scoreTable[ 1 ][ 1 ][ 0 ] = 8;
        GomokuBoard.scoreTable[ 1 ][ 1 ][ 1 ] = 0;
        GomokuBoard.scoreTable[ 2 ][ 0 ][ 0 ] = 42;
        GomokuBoard.scoreTable[ 2 ][ 0 ][ 1 ] = 10;
        GomokuBoard.scoreTable[ 2 ][ 1 ][ 0 ] = 42;
        GomokuBoard.scoreTable[ 2 ][ 1 ][ 1 ] = 8;
        GomokuBoard.scoreTable[ 3 ][ 0 ][ 0 ] = 400;
        GomokuBoard.scoreTable[ 3 ][ 0 ][ 1 ] = 80;
        GomokuBoard.scoreTable[ 3 ][ 1 ][ 0 ] = 120;
        GomokuBoard.scoreTable[ 3 ][ 1 ][ 1 ] = 80;
        GomokuBoard.scoreTable[ 4 ][ 0 ][ 0 ] = 1024;
        GomokuBoard.scoreTable[ 4 ][ 0 ][ 1 ] = 1024;
        GomokuBoard.scoreTable[ 4 ][ 1 ][ 0 ] = 80;
        GomokuBoard.scoreTable[ 4 ][ 1 ][ 1 ] = 80;
    }

}
