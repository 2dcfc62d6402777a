package so;

public class Java {
    /**
     * Left and top of a w x h box centred on (x, y): centring a 100 x 60 box on (200, 300) gives
     * {150, 270}.
     */
    public static int[] centerPointToLeftTop(int x, int y, int w, int h) {
        return new int[]{x - w / 2, y - h / 2};
    }
}
