/**
 * State for list-based menu navigation.
 */
final class ListState {
    public int selectedIndex = 0;
    public int scrollOffset = 0;

    public ListState(GomokuBoard owner) {}
}
