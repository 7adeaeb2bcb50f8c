/**
 * Result holder that scanLine fills; the constructor ignores its board argument.
 */
final class LineScan {

    public int runLength = 0;
    public int blockedEnd = 0;
    public int openGap = 0;
    public int stoneCount = 0;

    public LineScan( GomokuBoard caller ) {
    }

}
