/*
 * Computes BMI and a linear body-fat rate from BMI, age and sex, where sex code 2 adds nothing to
 * the sex term.
 */
package net.eldazo.sahara.tool.util;

public class Calculator {

    public static float theFatRate(float bmi, int age, int sex) {
        return 1.2f*bmi+0.23f*age-10.8f*(sex == 2 ? 0 : sex)-5.4f;
    }

    public static float theFatRate(int height, float weight, int age, int sex) {
        return 1.2f*BMI(height, weight)+0.23f*age-10.8f*(sex == 2 ? 0 : sex)-5.4f;
    }

    public static float BMI(int height, float weight) {
        // Height 170 and weight 65 give 10000*65/170/170 ≈ 22.5; height 0 yields Infinity rather
        // than an exception.
        return 10000f*weight/height/height;
    }

}
