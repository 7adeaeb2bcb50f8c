/*
 * Loads PNG resources into static images, slices them into static sprites and records the frame
 * sizes in static fields that other code reads. run loads the title group, then the menu group,
 * then the game group, and a loaded flag guards each group so that a repeat run skips finished
 * groups. isMenuLoaded and isGameLoaded let callers poll progress while run executes on another
 * thread. setBackdrop works apart from these groups and replaces the single backdrop image by id.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads and manages game resources (images, sprites).
 */
public final class ResourceLoader implements Runnable {
    // Images
    public static Image backdrop;
    private static Image[] menuImages = new Image[5];
    public static Image[] gameImages = new Image[4];
    private static Image[] titleImages = new Image[1];

    // Sprites
    public static Sprite[] menuSprites = new Sprite[5];
    public static Sprite[] gameSprites = new Sprite[4];
    public static Sprite[] titleSprites = new Sprite[1];

    // Loading state
    private static boolean titleLoaded = false;
    private static boolean menuLoaded = false;
    private static boolean gameLoaded = false;

    // Sprite dimensions
    public static int gameSprite1Width, titleWidth, titleHeight;
    public static int menuSprite1Width, menuSprite1Height;
    public static int menuSprite0Width, menuSprite0Height;
    public static int menuSprite2Width, menuSprite3Width, menuSprite4Width, gameSprite3Width, gameSprite3Height;

    /**
     * The flags are static, so building a new loader makes its next run reload every group.
     */
    public ResourceLoader() {
        titleLoaded = false;
        menuLoaded = false;
        gameLoaded = false;
    }

    public final void run() {
        // Load title images
        if (!titleLoaded) {
            for (int i = 0; i < 1; ++i) {
                titleImages[i] = loadImage("/c" + i + ".png");
                // Yielding after each image lets other threads run during a long load.
                Thread.yield();
            }
            // The title strip is cut into four side-by-side frames, which are the frames 0 to 3
            // that BarPainter selects.
            titleSprites[0] = sliceSprite(titleImages[0], 4, 1);
            // These are single-frame sizes. For example, a 128x20 strip gives titleWidth 32 and
            // titleHeight 20.
            titleWidth = titleSprites[0].getWidth();
            titleHeight = titleSprites[0].getHeight();
            // If slicing returned null, getWidth throws before this flag is set, so run ends
            // without loading the menu or game groups.
            titleLoaded = true;
        }

        // Load menu images
        if (!menuLoaded) {
            loadMenuImages();
        }

        // Load game images
        if (!gameLoaded) {
            loadGameImages();
        }
    }

    /**
     * Garbage collection is requested before and after the load to reduce heap pressure. Any
     * Throwable, OutOfMemoryError included, is printed, and null is returned.
     */
    private static Image loadImage(String path) {
        Image image = null;
        System.gc();
        try {
            image = Image.createImage(path);
        } catch (Throwable e) {
            System.out.println(e.toString());
        }
        System.gc();
        return image;
    }

    private static Sprite sliceSprite(Image image, int slicesX, int slicesY) {
        Sprite sprite = null;
        try {
            // Frame size comes from integer division, so a 100-pixel width split 3 ways gives 33.
            // A null image, or a size the Sprite constructor rejects, is caught here, and null is
            // returned.
            int width = image.getWidth() / slicesX;
            int height = image.getHeight() / slicesY;
            sprite = new Sprite(image, width, height);
        } catch (Exception e) {
            System.out.println("createSprite failed : " + e.toString());
            System.out.println("resImage : " + image);
            System.out.println("slicesX : " + slicesX);
            System.out.println("slicesY : " + slicesY);
        }
        return sprite;
    }

    public static void setBackdrop(byte backdropId) {
        // The old image is released and collected first, so both are never held at once. An id
        // outside 0 to 2 leaves backdrop null.
        if (backdrop != null) {
            backdrop = null;
            System.gc();
        }
        switch (backdropId) {
        case 0:
            backdrop = loadImage("/l.png");
            break;
        case 1:
            backdrop = loadImage("/p.png");
            break;
        case 2:
            backdrop = loadImage("/s.png");
            break;
        }
    }

    private static void loadMenuImages() {
        for (int i = 0; i < 5; ++i) {
            menuImages[i] = loadImage("/m" + i + ".png");
            Thread.yield();
        }
        // Sprite 0 has two frames across, and the others stack 6, 3, 6 and 4 frames vertically.
        menuSprites[0] = sliceSprite(menuImages[0], 2, 1);
        menuSprites[1] = sliceSprite(menuImages[1], 1, 6);
        menuSprites[2] = sliceSprite(menuImages[2], 1, 3);
        menuSprites[3] = sliceSprite(menuImages[3], 1, 6);
        menuSprites[4] = sliceSprite(menuImages[4], 1, 4);
        menuSprite0Width = menuSprites[0].getWidth();
        menuSprite0Height = menuSprites[0].getHeight();
        menuSprite1Width = menuSprites[1].getWidth();
        menuSprite1Height = menuSprites[1].getHeight();
        menuSprite2Width = menuSprites[2].getWidth();
        menuSprite3Width = menuSprites[3].getWidth();
        menuSprite4Width = menuSprites[4].getWidth();
        // The flag is set only after every sprite is sliced and measured.
        menuLoaded = true;
    }

    public static boolean isMenuLoaded() {
        return menuLoaded;
    }

    private static void loadGameImages() {
        for (int i = 0; i < 4; ++i) {
            gameImages[i] = loadImage("/g" + i + ".png");
            Thread.yield();
        }
        // Only images 1 and 3 become sprites, and images 0 and 2 stay available as plain images in
        // gameImages.
        gameSprites[1] = sliceSprite(gameImages[1], 2, 1);
        gameSprites[3] = sliceSprite(gameImages[3], 1, 3);
        gameSprite1Width = gameSprites[1].getWidth();
        gameSprite3Width = gameSprites[3].getWidth();
        gameSprite3Height = gameSprites[3].getHeight();
        gameLoaded = true;
    }

    public static boolean isGameLoaded() {
        return gameLoaded;
    }
}
