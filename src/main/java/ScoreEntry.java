// This class holds a board cell together with its score.
public final class ScoreEntry {

	int cell;

	// Score used to rank this entry.
	int score;

	/**
	 * The board argument is not kept.
	 */
	public ScoreEntry(GomokuBoard board) {
	}

	// Copy another entry into this one.
	final void copyFrom(ScoreEntry other) {
		cell = other.cell;

		score = other.score;
	}
}
