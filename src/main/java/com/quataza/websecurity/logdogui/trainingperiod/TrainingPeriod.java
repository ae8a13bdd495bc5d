/*
 * Turns a training period index and an account email into one int using String.hashCode.
 */
package com.quataza.websecurity.logdogui.trainingperiod;

public class TrainingPeriod {

    public static int hashTrainingPeriod(int trainingPeriodIndex, String accountEmail) {
        return ("training period:" + accountEmail + ":" + trainingPeriodIndex).hashCode();
    }
}
