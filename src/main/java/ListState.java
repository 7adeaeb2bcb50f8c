/**
 * The side to move and the number of moves played in a forcing line.
 */
final class ListState {
    public int player = 0;
    public int moves = 0;

    /**
     * Both fields start at zero; the owner argument is not kept.
     */
    public ListState(GomokuBoard owner) {}
}
