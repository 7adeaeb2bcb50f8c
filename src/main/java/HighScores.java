final class HighScores {

	ScoreEntry[] entries;

	private final GomokuBoard board;

	public HighScores(GomokuBoard board) {
		this.board = board;

		// Fixed at ten slots, null until reset() fills them, so reset must run before insert.
		entries = new ScoreEntry[10];
	}

	final void reset() {
		// Initialize every entry with a very low placeholder score.
	
		for (int i = 0; i < 10; i++) {
			entries[i] = new ScoreEntry(board);

			entries[i].score = -2000000;
		}
	}	

	final void insert(ScoreEntry n) {
		// Replace the lowest-ranked slot when the candidate scores higher.
	
		if (n.score > entries[10 - 1].score) {
			ScoreEntry temp = new ScoreEntry(board);

			entries[10 - 1].copyFrom(n);

			// Bubble the new entry upward until the list is sorted again.
			for (int i = 10 - 2; i >= 0; i--) {
				if (entries[i].score < entries[i + 1].score) {
					temp.copyFrom(entries[i]);

					entries[i].copyFrom(entries[i + 1]);

					entries[i + 1].copyFrom(temp);
				}
			}
		}
	}
}
