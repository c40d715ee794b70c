/**
 * The game's shared tables.
 */
public class GameData
{

/** Ascending stage numbers; SpriteCanvas.findStageIndex finds the first one greater than a stage. */
public static final int[] stageThresholds = {5, 10, 20, 40};
}
