/**
 * Submits the entered name and score on its own thread: state 3 while checking, then on a zero
 * check result state 5 while storing them in the current cell and saving its column, marking the
 * cell filled if the save returns zero. A positive result ends in state 7, a negative one in 6,
 * full success in 2; update runs last.
 */
final class Worker extends Thread {

    private final Grid grid;

    Worker(Grid grid) {
        this.grid = grid;
    }

    public final void run() {
        int result;
        Grid.setState(grid, 3);
        result = Grid.checkName(grid, Grid.nameInput(grid).toString(), Grid.scoreInput(grid).toString());
        if (result == 0) {
            Grid.setState(grid, 5);
            Grid.getNames(grid)[Grid.getRow(grid)][Grid.getCol(grid)] = Grid.nameInput(grid).toString();
            Grid.getScores(grid)[Grid.getRow(grid)][Grid.getCol(grid)] = Grid.scoreInput(grid).toString();
            if ((result = Grid.saveColumn(grid, Grid.getCol(grid))) == 0) {
                Grid.getFilled(grid)[Grid.getRow(grid)][Grid.getCol(grid)] = true;
            }
			grid.refresh();
            if (result == 0) {
                Grid.setState(grid, 2);
            }
        }
        if (result > 0) {
            Grid.setState(grid, 7);
        } else if (result < 0) {
            Grid.setState(grid, 6);
        }
		this.grid.update();
    }
}
