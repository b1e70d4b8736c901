package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageScript {
    private static Sprite[] sprites = new Sprite[6];
    private static Image[][] frames = new Image[6][];
    private static Actor[] actors = new Actor[6];
    private static Vec3[] positions = new Vec3[6];
    private static int[] targets = new int[6];
    private static int[] waits = new int[6];
    private static int[] sourceIndex = new int[6];
    private static int[] frameTypes = new int[6];
    private static int[] directions = new int[6];
    private static int[] frameIndex = new int[6];
    private static int[] frameCounts = new int[6];
    private static boolean[] moving = new boolean[6];
    private static int[] stopFrames = new int[6];
    private static int[] offsets = new int[6];
    private static int[] baseX = new int[6];
    private static int[] baseY = new int[6];
    private static boolean[] finished = new boolean[6];
    private static int[] flips = new int[6];
    private static int phase;
    private static int countdown;
    private static final int UNSET = -999;
    private static final int MAX_SLOTS = 6;
    private static final int DEFAULT_WAIT = 0;
    private static final int HEADER_ENTRIES = 10;
    private static final int POSITION_OFFSET = 1;
    private static final int SOURCE_INDEX = 0;
    private static final int FRAME_TYPE = 5;
    private static final int LAYER = 6;
    private static final int TRAVEL_DIST = 150;
    private static final int FLIP_LEFT = 0;
    private static final int FLIP_RIGHT = 1;
    private static final int FLIP_INTERVAL = 4;
    private static final int EXIT_DELAY = 10;
    private static final int TRANSITION_DELAY = 16;
    private static final int MIN_SKIP_FRAMES = 32;
    private static final int END_DELAY = 40;
    private static final int ENDING_WAIT = 80;

    static {
        // Per actor: source, x, y, label x, label y, frame type, layer, direction, flip, stop frame,
        // then the animation sequence
        int[][][] arr = new int[10][][];

        int[][] scene = new int[3][];

        scene[0] = new int[]{1, 92, 198, 60, 194, 0, 32, 1, 1, -1, 1, 2, 2, 10};
        scene[1] = new int[]{2, 211, 198, 185, 194, 0, 43, 0, 0, 16, 0, 2, 2, 21};
        scene[2] = new int[]{3, 155, 166, 127, 162, 0, 14, 0, 0, 7, 1, 2, 2, 4};
        arr[0] = scene;

        scene = new int[3][];
        scene[0] = new int[]{4, 164, 162, 136, 74, 0, 26, 1, 1, -1, 0, 4, 4};
        scene[1] = new int[]{4, 213, 195, 186, 198, 1, 26, 0, 1, -1, 1, 6, 6};
        scene[2] = new int[]{4, 98, 207, 49, 179, 2, 26, 1, 0, -1, 3, 8, 8};
        arr[1] = scene;

        scene = new int[3][];
        scene[0] = new int[]{5, 159, 188, 132, 193, 0, 17, 1, 1, 15, 0, 2, 2};
        scene[1] = new int[]{5, 237, 187, 220, 96, 1, 17, 0, 0, 15, 0, 2, 2};
        scene[2] = new int[]{5, 91, 195, 44, 96, 2, 17, 0, 0, 15, 0, 2, 2};
        arr[2] = scene;

        scene = new int[3][];
        scene[0] = new int[]{7, 78, 217, 96, 192, 0, 16, 0, 0, -1, 0, 1, 1};
        scene[1] = new int[]{7, 210, 167, 218, 75, 1, 16, 0, 0, 4, 0, 1, 1};
        scene[2] = new int[]{7, 163, 167, 92, 83, 2, 16, 1, 1, 4, 0, 1, 1};
        arr[3] = scene;

        scene = new int[3][];
        scene[0] = new int[]{6, 245, 222, 211, 140, 0, 19, 0, 1, 4, 0, 4, 17};
        scene[1] = new int[]{6, 137, 210, 116, 89, 1, 19, 1, 0, 12, 0, 3};
        scene[2] = new int[]{6, 61, 203, 43, 109, 2, 19, 1, 0, 11, 0, 2};
        arr[4] = scene;

        scene = new int[3][];
        scene[0] = new int[]{8, 68, 172, 59, 86, 0, 18, 1, 0, -1, 0, 3, 3, 3};
        scene[1] = new int[]{8, 171, 219, 103, 133, 1, 18, 0, 1, -1, 0, 3, 3, 3};
        scene[2] = new int[]{8, 254, 175, 221, 90, 2, 18, 0, 1, -1, 0, 3, 3, 3};
        arr[5] = scene;

        scene = new int[3][];
        scene[0] = new int[]{9, 153, 210, 125, 100, 0, 22, 1, 0, 13, 0, 2};
        scene[1] = new int[]{9, 222, 216, 218, 125, 1, 22, 0, 1, 3, 0, 4, 4};
        scene[2] = new int[]{9, 78, 216, 45, 114, 2, 22, 1, 0, 10, 0, 3};
        arr[6] = scene;

        scene = new int[3][];
        scene[0] = new int[]{10, 150, 173, 164, 70, 0, 18, 0, 0, -1, 0, 15};
        scene[1] = new int[]{11, 219, 198, 221, 159, 0, 14, 0, 1, 18, 0, 2};
        scene[2] = new int[]{12, 100, 213, 73, 121, 0, 20, 1, 0, -1, 0, 5};
        arr[7] = scene;

        scene = new int[3][];
        scene[0] = new int[]{13, 245, 190, 224, 100, 1, 43, 1, 1, 9, 0, 41};
        scene[1] = new int[]{14, 68, 200, 74, 105, 1, 43, 0, 0, 9, 0, 42};
        scene[2] = new int[]{15, 160, 212, 153, 190, 0, 19, 0, 0, -1, 0, 5};
        arr[8] = scene;

        scene = new int[1][];
        scene[0] = new int[]{17, 150, 210, 119, 104, 0, 28, 1, 0, 99, 3, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8};
        arr[9] = scene;

        script = arr;
    }
    private static int[][][] script;
    private static int sceneIndex;
    private static int tick;
    private static int substate;
    private static int stateStart;
    private static int frameCount;

    private static void updateActor(int slot, int x, int y, int z, int frameTarget, int animTarget) {
        if (actors[slot] == null) {
            return;
        }
        if (positions[slot] == null) {
            positions[slot] = new Vec3();
        }
        if (x != UNSET) {
            positions[slot].x = x;
        }
        if (y != UNSET) {
            positions[slot].y = y;
        }
        if (z != UNSET) {
            positions[slot].z = z;
        }
        if (frameTarget != UNSET) {
            targets[slot] = frameTarget;
        }
        if (animTarget != UNSET) {
            waits[slot] = animTarget;
        }
    }

    public static void reset() {
        phase = 0;
        tick = 0;
        sceneIndex = 0;
        substate = 0;
        stateStart = 0;
        frameCount = 0;
        for (int i = 0; i < MAX_SLOTS; i++) {
            clearSlot(i);
        }
    }

    private static void clearSlot(int i) {
        if (frames[i] != null) {
            ImageLoader.releaseImages(frames[i]);
            frames[i] = null;
        }
        if (sprites[i] != null) {
            sprites[i].release();
            sprites[i] = null;
        }
        if (actors[i] != null) {
            actors[i] = null;
        }
    }

    public static void update() {
        switch (phase) {
        case 0:
            GameCanvas.prepareScreen();
            World.loadScene(1);
            World.cameraX = 0x2E4000;
            World.cameraY = 0x78000;
            phase++;
            countdown = 0;
            Music.play(13, true);
            break;
        case 1:
            switch (substate) {
            default:
                break;
            case 0:
                if (MIN_SKIP_FRAMES <= tick - stateStart) {
                    stateStart = tick;
                    substate++;
                }
                break;
            case 1:
                for (int i = 0; i < script[sceneIndex].length; i++) {
                    int sourceIdx = script[sceneIndex][i][SOURCE_INDEX];
                    int frameType = script[sceneIndex][i][FRAME_TYPE];
                    int layer = script[sceneIndex][i][LAYER];
                    clearSlot(i);
                    switch (frameType) {
                    default:
                        frames[i] = ImageLoader.loadImages(GameConfig.imageNames[sourceIdx]);
                        break;
                    case 1:
                        frames[i] = ImageLoader.blendImageArrays(GameConfig.imageNames[sourceIdx], GameConfig.tintData[sourceIdx]);
                        break;
                    case 2:
                        frames[i] = ImageLoader.blendImageArrays(GameConfig.imageNames[sourceIdx], GameConfig.paletteData[sourceIdx]);
                        break;
                    }
                    String path = new StringBuffer().append("/").append(World.spriteDataPaths[sourceIdx]).toString();
                    sprites[i] = World.loadSprite(path, frames[i]);
                    actors[i] = new Actor(0, sprites[i], layer);
                    actors[i].state = 0;
                    sourceIndex[i] = sourceIdx;
                    frameTypes[i] = frameType;
                    baseX[i] = script[sceneIndex][i][3];
                    baseY[i] = script[sceneIndex][i][4];
                    directions[i] = script[sceneIndex][i][7];
                    flips[i] = script[sceneIndex][i][8];
                    moving[i] = false;
                    finished[i] = false;
                    frameIndex[i] = 0;
                    waits[i] = DEFAULT_WAIT;
                    frameCounts[i] = script[sceneIndex][i].length - HEADER_ENTRIES;
                    int poly = script[sceneIndex][i][script[sceneIndex][i].length - 1];
                    actors[i].setPose(0, 0, 0, poly, 0, flips[i] == FLIP_LEFT ? 0 : 0x10000);
                    stopFrames[i] = script[sceneIndex][i][HEADER_ENTRIES - 1];
                    if (99 != stopFrames[i] && (stopFrames[i] < 0 || actors[i].frameCount() - 1 < stopFrames[i])) {
                        stopFrames[i] = actors[i].frameCount() - 1;
                    }
                    updateActor(i,
                            script[sceneIndex][i][POSITION_OFFSET] << 12,
                            script[sceneIndex][i][2] << 12,
                            TRAVEL_DIST << 12,
                            script[sceneIndex][i][frameIndex[i] + HEADER_ENTRIES],
                            waits[i]);
                }
                offsets[0] = 0;
                substate++;
                break;
            case 2: {
                int elapsed = tick - stateStart;
                for (int i = 0; i < script[sceneIndex].length; i++) {
                    int z = (int) ((TRAVEL_DIST << 12)
                            - ((elapsed + 1L << 24) / 20480L * (TRAVEL_DIST << 12) >> 12));
                    updateActor(i,
                            positions[i].x,
                            positions[i].y,
                            z,
                            targets[i],
                            waits[i]);
                }
                if (elapsed == 4) {
                    stateStart = tick;
                    substate++;
                }
            }
            break;
            case 3: {
                int elapsed = tick - stateStart;
                int t = (elapsed << 24) / 40960;
                if (4096 <= t) {
                    t = 0x1000;
                    stateStart = tick;
                    substate++;
                }
                t = 0x1000 - t;
                for (int i = 0; i < MAX_SLOTS; i++) {
                    if (actors[i] == null) {
                        continue;
                    }
                    long offset = (baseX[i] << 12)
                            + (20 * 0x10000L * t >> 12)
                            * (directions[i] == FLIP_LEFT ? -1 : 1);
                    offsets[i] = (int) offset >> 12;
                }
            }
            break;
            case 4:
                if (EXIT_DELAY <= tick - stateStart) {
                    stateStart = tick;
                    substate++;
                    for (int i = 0; i < script[sceneIndex].length; i++) {
                        moving[i] = true;
                        frameIndex[i]++;
                        waits[i] = DEFAULT_WAIT;
                        targets[i] = script[sceneIndex][i][frameIndex[i] + HEADER_ENTRIES];
                    }
                }
                break;
            case 5: {
                int finishedCount = 0;
                int activeCount = 0;
                for (int i = 0; i < MAX_SLOTS; i++) {
                    if (actors[i] == null) {
                        continue;
                    }
                    activeCount++;
                    if (finished[i]) {
                        finishedCount++;
                    }
                }
                if (sceneIndex < script.length - 1) {
                    if (finishedCount == activeCount) {
                        stateStart = tick;
                        substate++;
                    }
                } else if (ENDING_WAIT < tick) {
                    substate = 9;
                    stateStart = tick;
                }
            }
            break;
            case 6:
                if (TRANSITION_DELAY < tick - stateStart) {
                    stateStart = tick;
                    substate++;
                }
                break;
            case 7: {
                int elapsed = tick - stateStart;
                for (int i = 0; i < script[sceneIndex].length; i++) {
                    long dx = ((long) elapsed << 24) / 40960L * 1310720L;
                    int sign = directions[i] == FLIP_LEFT ? 1 : -1;
                    updateActor(i,
                            positions[i].x + (int) (dx * sign >> 12),
                            positions[i].y,
                            positions[i].z,
                            targets[i],
                            waits[i]);
                }
                int t = (elapsed << 24) / 40960;
                if (4096 <= t) {
                    t = 0x1000;
                    stateStart = tick;
                    substate++;
                }
                for (int i = 0; i < MAX_SLOTS; i++) {
                    if (actors[i] == null) {
                        continue;
                    }
                    long offset = (baseX[i] << 12)
                            + (20 * 0x10000L * t >> 12)
                            * (directions[i] == FLIP_LEFT ? -1 : 1);
                    offsets[i] = (int) offset >> 12;
                }
            }
            break;
            case 8:
                for (int i = 0; i < MAX_SLOTS; i++) {
                    if (actors[i] == null) {
                        continue;
                    }
                    clearSlot(i);
                    moving[i] = false;
                    finished[i] = false;
                }
                stateStart = tick;
                substate = 0;
                sceneIndex++;
                break;
            case 9:
                if (ENDING_WAIT < tick - stateStart) {
                    stateStart = tick;
                    phase++;
                }
                break;
            }
            if (++frameCount > MIN_SKIP_FRAMES && Input.isPressed(262144)) {
                phase = 2;
            }
            break;
        case 2:
            countdown = END_DELAY;
            phase++;
            break;
        case 3:
            if (countdown < 0) {
                phase++;
            }
            countdown--;
            break;
        case 4:
            for (int i = 0; i < MAX_SLOTS; i++) {
                clearSlot(i);
            }
            World.unloadScene();
            GameCanvas.refreshRequested = true;
            GameCanvas.resetRequested = true;
            GameCanvas.setScreen(6);
            break;
        default:
            break;
        }
        for (int i = 0; i < MAX_SLOTS; i++) {
            if (actors[i] == null) {
                continue;
            }
            actors[i].setPose(Fighter.drawLayerFor(positions[i].y, positions[i].z),
                    (GameCanvas.centerX << 12) - (655360 - positions[i].x),
                    positions[i].y - positions[i].z,
                    targets[i],
                    waits[i],
                    flips[i] == FLIP_LEFT ? 0 : 0x10000);
            if (finished[i]) {
                continue;
            }
            if (actors[i].isAnimationDone()) {
                waits[i] = DEFAULT_WAIT;
                if (moving[i] && frameIndex[i] < frameCounts[i] - 1) {
                    targets[i] = script[sceneIndex][i][++frameIndex[i] + HEADER_ENTRIES];
                    if (17 == script[sceneIndex][i][0] && frameIndex[i] % FLIP_INTERVAL == 0) {
                        flips[i] = flips[i] ^ FLIP_RIGHT;
                    }
                    if (5 == script[sceneIndex][i][0]) {
                        flips[i] = flips[i] ^ FLIP_RIGHT;
                    }
                }
            } else {
                waits[i]++;
            }
            if (moving[i] && frameIndex[i] == frameCounts[i] - 1 && waits[i] == stopFrames[i]) {
                finished[i] = true;
            }
        }
        tick++;
    }

    public static void render(Graphics g) {
        Renderable.clearAll();
        if (World.background != null) {
            World.background.moveAll(World.cameraX, World.cameraY);
            World.background.updateSprites();
        }
        for (int i = 0; i < MAX_SLOTS; i++) {
            if (actors[i] != null) {
                Renderable.addObject(actors[i]);
            }
        }
        GameCanvas.beginDraw(0);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(GameCanvas.rgb(0, 0, 0));
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        switch (phase) {
        case 1:
            Renderable.drawAll(g);
            for (int i = 0; i < MAX_SLOTS; i++) {
                if (actors[i] == null) {
                    continue;
                }
                if (offsets[0] != 0) {
                    World.drawNameLabel(g, GameCanvas.centerX - (160 - offsets[i]) + 30, baseY[i] + 10, sourceIndex[i], frameTypes[i]);
                }
            }
            g.setColor(GameCanvas.rgb(0, 0, 0));
            g.fillRect(0, 0, GameCanvas.width, 20);
            g.fillRect(0, GameCanvas.height - 20, GameCanvas.width, 20);
            break;
        case 2:
        case 3:
            GameCanvas.drawRegion(g, GameCanvas.uiImage, GameCanvas.centerX - 22, 105, 40, 337, 45, 10);
            break;
        default:
            break;
        }
    }
}
