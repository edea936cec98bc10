package com.quasator.storyhighlightmaker.utils;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /**
     * A random whole number from min to max, both included, each equally likely.
     */
    public static int randomAvg(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
