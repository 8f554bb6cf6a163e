/*
 * Groups the game's enumerations for bonuses, enemy special actions, obstacles, level modes and
 * difficulty. Each constant carries an int code read through getValue, and each set is numbered
 * from 0 upward in declaration order.
 */
package com.ralverix.spiderrider.dataclasses;

public class Enums {


    public enum BonusType {
        BonusIncreaseSpeed(0),
        BonusDecreaseSpeed(1),
        BonusMire(2),
        BonusExtraLife(3),
        BonusShield(4),
        BonusBomb(5),
        BonusLight(6),
        BonusRadar(7),
        BonusElectroCute(8),
        BonusIgnoreTheLine(9),
        BonusFly(10),
        /**
         * BonusMAX holds 11, which equals the number of bonus types above it, so it can bound a
         * loop or array over them.
         */
        BonusMAX(11);

        private int val;

        BonusType() {
            val++;
        }

        BonusType(int _v) {
            val = _v;
        }

        public int getValue() {
            return val;
        }

    }

    /**
     * Without a modifier, this enum and the ObstacleType and LevelMode enums below can be used
     * only inside the dataclasses package.
     */
    enum EnemySpecialAction {
        EnemySpecialActionDropStone(0),
        EnemySpecialActionJump(1),
        EnemySpecialActionCloak(2);

        int val;

        EnemySpecialAction(int _v) {
            val = _v;
        }

        public int getValue() {
            return val;
        }

    }

    enum ObstacleType {

        ObstacleTypeWall(0), ObstacleTypeElectricalBarrier(1);

        int val;

        ObstacleType() {
            val++;
        }

        ObstacleType(int _v) {
            val = _v;
        }

        public int getValue() {
            return val;
        }

    }

    enum LevelMode {
        LevelModeNormal(0), LevelModeSnow(1), LevelModeFog(2), LevelModeNight(3);

        int val;

        LevelMode() {
            val++;
        }

        LevelMode(int _v) {
            val = _v;
        }

        public int getValue() {
            return val;
        }

    }

    public enum DifficultyLevel {
        DifficultyLevelEasy(0),
        DifficultyLevelMedium(1),
        DifficultyLevelAdvanced(2),
        DifficultyLevelNightmare(3),
        /**
         * DifficultyLevelMAX holds 5, the number of real levels before it.
         */
        DifficultyLevelHell(4), DifficultyLevelMAX(5);

        int val;

        DifficultyLevel() {
            val++;
        }

        DifficultyLevel(int _v) {
            val = _v;
        }

        public int getValue() {
            return val;
        }

    }
}
