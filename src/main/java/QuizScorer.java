/*
 * Runs an adaptive level for answer rounds: each answer adds or removes points, the running total
 * moves currentLevel away from minLevel by one per levelStep points within [lowerBound,
 * upperBound], and the level in turn sets the fast and slow answer-time limits and the score
 * gained. Tunables come from resource 10 as big-endian 16-bit values: multipliers after a
 * three-entry header, then rows chosen by difficultyLevel * 3 + languageIndex. startRound must run
 * before applyAnswer since it loads the config and sets the bounds; tickTimer times an answer only
 * while timeCounterMillis is non-negative, and startRound and applyAnswer set it to -1. The score
 * in GameState.hintCount is mapped to a rank kept in GameState.timeLeft.
 */
import javax.microedition.lcdui.Graphics;

public final class QuizScorer {
  /**
   * Levels run 0 to levelRange - 1; GameView.drawDial splits this span into thirds.
   */
  public static int levelRange = 100;
  /**
   * Every 10 points of totalPoints moves the level by one.
   */
  public static int levelStep = 10;
  public static int baseOffset = 5;
  /**
   * Round window in combo 0: from lowerMargin below to upperMargin above minLevel.
   */
  public static int lowerMargin = 5;
  public static int upperMargin = 20;
  public static int levelScale = 100;
  public static int streakInterval = 5;
  /**
   * Values stored in resultType for slow, in-between and fast answers.
   */
  public static int downResult = -1;
  public static int neutralResult = 0;
  public static int upResult = 1;
  public static int totalPoints;
  public static byte minLevel;
  public static byte lowerBound;
  public static byte upperBound;
  public static byte currentLevel;
  public static int fastMinTime;
  public static int fastMaxTime;
  public static int slowMinTime;
  public static int slowMaxTime;
  public static int fastTimeMillis;
  public static int slowTimeMillis;
  public static int timeCounterMillis;
  public static int streak;
  public static int resultType;
  public static int baseScore;
  public static int scoreRange;
  public static int[] levelPoints = new int[3];
  public static int[] configData;
  
  
  
  /**
   * Resets per-round counters and sets the level window. In combo 0 the start level is the saved
   * level for this difficulty minus baseOffset, or -5 with no history; a saved 40 gives minLevel
   * 35 and a window of 30 to 55. Otherwise GameState.fontHeight picks a third of the range: 0
   * gives 0 to 32, 1 gives 33 to 65, 2 gives 66 to 99.
   */
  public static void startRound() {
    GameState.heightHint = 0;
    Countdown.paused = true;
    if (configData == null) {
      QuizScorer.loadConfig();
    }
    // Config row for this difficulty and language; columns 8 to 11 hold time limits, 6 and 7 the
    // score base and range, 3 to 5 the per-band points.
    int row = GameState.difficultyLevel * 3 + GameState.languageIndex;
    QuizScorer.fastMinTime = QuizScorer.lookupTime(row, 8) * 1;
    QuizScorer.fastMaxTime = QuizScorer.lookupTime(row, 9) * 1;
    QuizScorer.slowMinTime = QuizScorer.lookupTime(row, 10) * 1;
    QuizScorer.slowMaxTime = QuizScorer.lookupTime(row, 11) * 1;
    QuizScorer.baseScore = QuizScorer.lookupTime(row,  6);
    QuizScorer.scoreRange = QuizScorer.lookupTime(row,  7);
    QuizScorer.levelPoints[0] = QuizScorer.lookupTime(row,  3);
    QuizScorer.levelPoints[1] = QuizScorer.lookupTime(row,  4);
    QuizScorer.levelPoints[2] = QuizScorer.lookupTime(row,  5);
    // Fast and slow limits interpolate linearly with currentLevel over levelScale: at level 50
    // each lies halfway between its min and max.
    QuizScorer.fastTimeMillis = QuizScorer.fastMinTime + QuizScorer.currentLevel * (QuizScorer.fastMaxTime - QuizScorer.fastMinTime) / levelScale;
    QuizScorer.slowTimeMillis = QuizScorer.slowMinTime + QuizScorer.currentLevel * (QuizScorer.slowMaxTime - QuizScorer.slowMinTime) / levelScale;
    QuizScorer.totalPoints = 0;
    QuizScorer.timeCounterMillis = -1;
    QuizScorer.streak = 0;
    GameState.selectedCard = 0;
    GameState.lives = 0;
    GameState.hintCount = 0;
    if (GameState.combo == 0) {
      QuizScorer.minLevel = (byte)(-QuizScorer.baseOffset);
      if (SaveData.saveBuffer[SaveData.levelHistoryIndex] > 0) {
          QuizScorer.minLevel = (byte)(SaveData.saveBuffer[SaveData.levelsOffset + SaveData.saveBuffer[SaveData.levelHistoryIndex] * 5 + GameState.difficultyLevel] - QuizScorer.baseOffset);
      }
      QuizScorer.lowerBound = (byte)(QuizScorer.minLevel - QuizScorer.lowerMargin);
      QuizScorer.upperBound = (byte)(QuizScorer.minLevel + QuizScorer.upperMargin);
    } else {
        QuizScorer.minLevel = (byte)(GameState.fontHeight * QuizScorer.levelRange / 3);
        QuizScorer.lowerBound = QuizScorer.minLevel;
        QuizScorer.upperBound = (byte)((GameState.fontHeight + 1) * QuizScorer.levelRange / 3 - 1);
    }
    // Negative starts are clamped to 0 and the top to levelRange - 1 before the level is set to
    // minLevel.
    if (QuizScorer.minLevel < 0) {
        QuizScorer.minLevel = 0;
    }
    if (QuizScorer.lowerBound < 0) {
        QuizScorer.lowerBound = 0;
    }
    if (QuizScorer.upperBound >= QuizScorer.levelRange) {
        QuizScorer.upperBound = (byte)(QuizScorer.levelRange - 1 & 255);
    }
    QuizScorer.currentLevel = QuizScorer.minLevel;
    GameState.timeLeft = 5;
    // Arms GameView's countdown, whose first updateTimer call plays the first tick.
    GameView.timerRemaining = GameView.timerFull;
    GameView.delayCounter = 0;
    GameView.phase = 0;
  }
  
  /**
   * Caps the raw level to -127..100 so the byte cast cannot wrap, then clamps it to the round
   * window. Example: minLevel 35 and totalPoints -120 give 35 - 12 = 23, raised to lowerBound 30.
   */
  private static void setLevel(int value) {
    if (value > 100) {
      value = 100;
    }
    if (value < -127) {
      value = -127;
    }
    QuizScorer.currentLevel = (byte)value;
    if (QuizScorer.currentLevel < QuizScorer.lowerBound) {
      QuizScorer.currentLevel = QuizScorer.lowerBound;
      return;
    }
    if (QuizScorer.currentLevel > QuizScorer.upperBound) {
      QuizScorer.currentLevel = QuizScorer.upperBound;
    }
  }
  
  /**
   * Base points come from the config column for the level's third (0-33, 34-66, 67 and up) in
   * combo 0, or from levelPoints otherwise, where currentLevel / 34 gives bands 0-33, 34-67 and
   * 68-99. A correct answer scales points by a timing multiplier and a streak multiplier, each a
   * percentage over levelScale; a wrong one subtracts the unscaled base. Afterwards level, time
   * limits and rank are recomputed from the new totals.
   */
  public static void applyAnswer(boolean correct) {
    int points = 0;
    int bonusScale = 0;
    if (correct) {
      if (GameState.combo == 0) {
        if (currentLevel <= 33) {
          points += lookupTime(GameState.difficultyLevel * 3 + GameState.languageIndex, 0);
        } else if (currentLevel <= 66) {
          points += lookupTime(GameState.difficultyLevel * 3 + GameState.languageIndex, 1);
        } else {
          points += lookupTime(GameState.difficultyLevel * 3 + GameState.languageIndex, 2);
        }
      } else {
        points += levelPoints[currentLevel / (levelScale / 3+1)];
      }
      int sfxId = -1;
      System.out.println("level_timeCounterMillis = " + timeCounterMillis + ", level_fastTimeMillis = " + fastTimeMillis + ", level_slowTimeMillis = " + slowTimeMillis);
      // Faster than fastTimeMillis uses multipliers 0 and 6, slower than slowTimeMillis uses 1 and
      // 7, and in between keeps points unchanged with a 100 percent score scale. Example:
      // multiplier 150 turns 20 points into 30.
      if (QuizScorer.timeCounterMillis < QuizScorer.fastTimeMillis) {
          QuizScorer.resultType = QuizScorer.upResult;
          points = points * QuizScorer.lookupPoints(0) / QuizScorer.levelScale;
          bonusScale = QuizScorer.lookupPoints(6);
          System.out.println("points = " + points);
          // Sound effects play only while more than 15 seconds remain on the Countdown limit.
          if (Countdown.limitSeconds - Countdown.elapsedMillis / 1000 > 15) {
              SoundPlayer2.stop();
              sfxId = 18;
          }
      }
      else if (QuizScorer.timeCounterMillis > QuizScorer.slowTimeMillis) {
          QuizScorer.resultType = QuizScorer.downResult;
          points = points * QuizScorer.lookupPoints(1) / QuizScorer.levelScale;
          bonusScale = QuizScorer.lookupPoints(7);
          System.out.println("points = " + points);
      }
      else {
          resultType = QuizScorer.neutralResult;
          bonusScale = levelScale;
          System.out.println("points = " + points);
          if (Countdown.limitSeconds - Countdown.elapsedMillis / 1000 > 15) {
              sfxId = 13;
          }
      }
      QuizScorer.streak++;
      // Streak bands: 5 to 9 correct in a row use multiplier 2, 10 to 14 use 3, 15 and up use 4.
      if (QuizScorer.streak >= QuizScorer.streakInterval) {
        if (QuizScorer.streak < 2 * QuizScorer.streakInterval) {
          points = points * QuizScorer.lookupPoints(2) / QuizScorer.levelScale;
        } else if (QuizScorer.streak < 3 * QuizScorer.streakInterval) {
          points = points * QuizScorer.lookupPoints(3) / QuizScorer.levelScale;
        } else {
          points = points * QuizScorer.lookupPoints(4) / QuizScorer.levelScale;
        }
      }
      int remaining;
      // Every fifth streak answer picks a sound that overrides the timing one: 3 at a streak of 5
      // or 10, 4 at 15, 6 from 20.
      if ((remaining = Countdown.limitSeconds - Countdown.elapsedMillis / 1000) > 15 && QuizScorer.streak % QuizScorer.streakInterval == 0 && Countdown.limitSeconds - Countdown.elapsedMillis / 1000 > 15) {
          sfxId = 3;
          if (QuizScorer.streak > 2 * QuizScorer.streakInterval) {
              sfxId = 4;
          }
          if (QuizScorer.streak > 3 * QuizScorer.streakInterval) {
              sfxId = 6;
          }
      }
      if (sfxId >= 0) {
          SoundPlayer2.play(sfxId);
      }
      // selectedCard counts correct answers. The score gain interpolates from baseScore to
      // scoreRange by level, then applies the timing scale: base 10, range 30, level 50 and scale
      // 150 give (10 + 20 * 50 / 100) * 150 / 100 = 30.
      GameState.selectedCard++;
      GameState.hintCount += (QuizScorer.baseScore + (QuizScorer.scoreRange - QuizScorer.baseScore) * QuizScorer.currentLevel / QuizScorer.levelScale) * bonusScale / QuizScorer.levelScale;
    } else {
      if (GameState.combo == 0) {
          if (QuizScorer.currentLevel <= 33) {
              points -= QuizScorer.lookupTime(GameState.difficultyLevel * 3 + GameState.languageIndex, 0);
          } else if (QuizScorer.currentLevel <= 66) {
              points -= QuizScorer.lookupTime(GameState.difficultyLevel * 3 + GameState.languageIndex, 1);
          } else {
              points -= QuizScorer.lookupTime(GameState.difficultyLevel * 3 + GameState.languageIndex, 2);
          }
      } else {
          points -= QuizScorer.levelPoints[QuizScorer.currentLevel / (QuizScorer.levelScale / 3 + 1)];
      }
      // lives counts wrong answers; the score drops by the unscaled level amount and never goes
      // below 0.
      GameState.lives++;
      QuizScorer.streak = 0;
      GameState.hintCount -= QuizScorer.baseScore + (QuizScorer.scoreRange - QuizScorer.baseScore) * QuizScorer.currentLevel / QuizScorer.levelScale;
      if (GameState.hintCount < 0) {
          GameState.hintCount = 0;
      }
      if (Countdown.limitSeconds - Countdown.elapsedMillis / 1000 > 15) {
          SoundPlayer2.play(15);
      }
      System.out.println("Wrong Answer");
      System.out.println("points = " + points);
    }
    QuizScorer.totalPoints += points;
    System.out.println("------------------------------------");
    System.out.println("get points is: " + points);
    System.out.println("current points is: " + QuizScorer.totalPoints);
    System.out.println("current score is: " + GameState.hintCount);
    // The level is rebuilt from minLevel and the whole running total rather than moved from the
    // current level: 25 points above a start of 35 give level 37.
    QuizScorer.setLevel(QuizScorer.minLevel + QuizScorer.totalPoints / QuizScorer.levelStep);
    System.out.println("current level is: " + QuizScorer.currentLevel);
    QuizScorer.fastTimeMillis = QuizScorer.fastMinTime + QuizScorer.currentLevel * (QuizScorer.fastMaxTime - QuizScorer.fastMinTime) / QuizScorer.levelScale;
    QuizScorer.slowTimeMillis = QuizScorer.slowMinTime + QuizScorer.currentLevel * (QuizScorer.slowMaxTime - QuizScorer.slowMinTime) / QuizScorer.levelScale;
    // Clears the answer timer so tickTimer leaves it idle until it is set to 0 or more again.
    QuizScorer.timeCounterMillis = -1;
    System.out.println("level_fastTimeMillis = " + QuizScorer.fastTimeMillis + ", level_slowTimeMillis = " + QuizScorer.slowTimeMillis);
    GameState.timeLeft = QuizScorer.scoreToRank(GameState.hintCount);
  }
  
  /**
   * Lower numbers mean higher scores: 1000 or more is 0, each 200 below drops one rank, and under
   * 200 is 5; e.g. 650 gives 2.
   */
  public static int scoreToRank(int score) {
      if (score >= 1000) {
          return 0;
      }
      if (score >= 800) {
          return 1;
      }
      if (score >= 600) {
          return 2;
      }
      if (score >= 400) {
          return 3;
      }
      if (score >= 200) {
          return 4;
      }
      return 5;
  }
  
  /**
   * Adds the frame time only while the answer timer runs, that is while it is non-negative.
   */
  public static void tickTimer() {
    if (QuizScorer.timeCounterMillis >= 0) {
      QuizScorer.timeCounterMillis = (int)(QuizScorer.timeCounterMillis + GameState.startTimeMs);
    }
    if (GameState.paused && KeyState.keys[8]) {
      Countdown.elapsedMillis = 90000;
    }
    if (GameState.score > 1 && KeyState.keys[6]) {
      InputHandler.setSoftKeys(-5, -5);
      Engine.app.switchScreen(22, false, false);
    }
  }
  
  /**
   * Shows the level 1-based at the right edge with its label two character widths to the left; (16
   * - font height) >> 1 centres both in a 16-pixel strip, since the shift applies to the whole
   * difference.
   */
  public static void paint(Graphics g) {
    GameState.resources.drawNumber(4, 0, g, QuizScorer.currentLevel + 1, 238, 16 - GameState.resources.getFontHeight(4) >> 1, 8);
    GameState.resources.drawString(4, 0, g,  GameState.resources.getText(179), 240 - 2 * GameState.resources.getCharWidth( 2) - 1, 16 - GameState.resources.getFontHeight(4) >> 1, 8);
    InputHandler.paint(g);
  }
  
  
  /**
   * Only combo 0 rounds store level and score for their difficulty slot.
   */
  public static void saveLevel() {
    if (GameState.combo == 0) {
      SaveData.saveBuffer[SaveData.levelsOffset + GameState.difficultyLevel] = QuizScorer.currentLevel;
      GameState.scoreSlots[GameState.difficultyLevel] = GameState.hintCount;
    }
  }
  
  /**
   * Joins each byte pair high byte first as an unsigned value 0 to 65535, so configData holds half
   * as many entries as the resource has bytes.
   */
  private static void loadConfig() {
    int len;
    byte[] data = (byte[])GameState.resources.getResource(10);
    QuizScorer.configData = new int[(len = data.length) >> 1];
    for (int i = 0; i < len; i += 2) {
      configData[i >> 1] = ((data[i] & 255) << 8) + (data[i + 1] & 255);
    }
  }
  
  // Rows start after a 3-entry header and configData[1] multipliers; each row has configData[2] columns.
  private static int lookupTime(int row, int column) {
    return configData[3 + configData[1] + QuizScorer.configData[2] * row + column];
  }
  
  /**
   * Multipliers follow the three-entry header; applyAnswer reads indices 0 to 7 and divides each
   * result by levelScale, making them percentages.
   */
  private static int lookupPoints(int index) {
    return QuizScorer.configData[3 + index];
  }
}
