/*
 * Models nitrogen loading in 16 tissue compartments, each with its own half-time, and estimates
 * the minutes left before any compartment reaches its limit at the current pressure. Each
 * noDecoLimit call takes a pressure in hPa and a time in milliseconds. The first two variants
 * advance the shared p_acc loading by that interval before computing; noDecoLimit3 only reads
 * p_acc. Callers therefore need to pass the time since their previous call. Every variant returns
 * the smallest time over all limited compartments: 0 when a compartment is already at or past its
 * limit, and 9999 when none is limited.
 */
package util;

import android.util.Log;

public class DiveTime {
    /**
     * Minutes per compartment; they set decayRate and, through coeffA and coeffB, p_max.
     */
    private final double[] half_time = {4,8,12.5,18.5,27,38.3,54.3,77,109,146,187,239,305,390,498,635}; //分
    private double[] coeffA = new double[16];
    private double[] coeffB = new double[16];
    private double[] decayRate = new double[16];
    private double[] p_acc = new double[16];
    private double[] p_max = new double[16];
    private double[] total_t = new double[16];
    private double p_i = 0;
    private double p_in = 0;
    /**
     * Vapour pressure is zero, so inspired nitrogen is simply 0.79 times ambient pressure.
     */
    private final double p_wvp = 0.000; 	// 地上の水蒸気圧
    private double p_abs = 0; 		//深度の絶対圧
    private final double f_gas = 0.79;  //窒素の割合
    private double elapsedMin = 0;
    private double ratio = 0;
    /**
     * -2 marks "no limited compartment found yet" and is replaced by 9999 at the end.
     */
    private double max_time = -2;
    private final double[] p_max2 = {106.4, 83.2, 73.8, 66.8, 60.8, 55.6, 52.3, 50.1, 48.5, 47.2, 46.1, 45.1, 44.1, 43.1, 42.4, 41.8};
    private final double[] half_time3 = {5,10,20,30,40,60,80,100,120,160,200,240,360,480,480,480};
    private final double[] m0 = {3.023,2.521,2.041,1.823,1.7,1.569,1.502,1.46,1.432,1.397,1.375,1.36,1.337,1.325,1.325,1.325};
    private double max_time2 = -2;
    private double max_time3 = -2;

    public DiveTime(){
        p_abs = 1.0; //海面の絶対圧(1気圧)
        // Every compartment starts saturated at surface level, 0.79 atm.
        p_i = (p_abs-p_wvp)*f_gas;

        //各区画のパラメータを初期化
        for(int i=0; i<16; i++){
            coeffA[i] = 2.0 * Math.pow(half_time[i], -1.0/3.0);
            coeffB[i] = 1.005 - Math.pow(half_time[i], -1.0/2.0);
            decayRate[i] = Math.log(2) / half_time[i];
            // For the first compartment, a = 2·4^(-1/3) ≈ 1.26 and b = 1.005 − 0.5 = 0.505, so
            // p_max ≈ 1.26 + 1.98 = 3.24 atm.
            p_max[i] = coeffA[i] + (1 / coeffB[i]);
            p_acc[i] = p_i;
            Log.v("a = ", coeffA[i] + "");
            Log.v("b = ", coeffB[i] + "");
        }
    }


    public double noDecoLimit(float pressure, int time){

            elapsedMin = time/1000.0/60.0;
        // Converts hPa to atm: 2026.5 hPa gives 2.0 atm, so p_in = 1.58.
        p_abs = pressure/1013.25f;
        p_in = (p_abs-p_wvp)*f_gas; //p_inspired
        max_time = -2;
        for(int i=0; i<16; i++){
            // Exponential step toward p_in over elapsedMin; it moves halfway after one half-time.
            p_acc[i] = p_in - (p_in - p_acc[i])*Math.exp(-decayRate[i]*elapsedMin);

            // Below the limit, this gives minutes to reach it at constant pressure: half_time ×
            // log2(ratio). With p_in = 4, p_acc = 0.79 and p_max = 3.24, ratio = 3.21/0.76 ≈ 4.22,
            // which gives 4 × 2.08 ≈ 8.3 min. If p_in and p_acc are both below p_max, ratio stays
            // under 1 and the compartment is skipped.
            ratio = ( p_in- p_acc[i])/ ( p_in -p_max[i] );
            if(ratio < 1 && p_acc[i] < p_max[i]) { //限界に達しない場合＝無減圧潜水の場合
                total_t[i] = -1;
            }else{ //限界を超えている区画は0
                total_t[i] = p_acc[i] < p_max[i] ? half_time[i]*(Math.log(ratio) / Math.log(2)) : 0;
                if(max_time == -2) { max_time = total_t[i]; }
                else{
                    if (max_time > total_t[i]) {
                        max_time = total_t[i];
                    }
                }
            }
        }

        if(max_time == -2){max_time = 9999;}
        Log.v("max_time = ", p_acc[0]+"");
        Log.v("max_time = ", max_time+"");
        return max_time;
    }

    /**
     * Same loading step on the shared p_acc, so calling this and noDecoLimit for the same interval
     * applies it twice; limits come from p_max2 divided by 33.
     */
    public double noDecoLimit2(float pressure, int time){

        elapsedMin = time/1000.0/60.0;
        p_abs = pressure/1013.25f;
        p_in = (p_abs-p_wvp)*f_gas; //p_inspired
        max_time2 = -2;
        for(int i=0; i<16; i++){
            p_acc[i] = p_in - (p_in - p_acc[i])*Math.exp(-decayRate[i]*elapsedMin);

            ratio = ( p_in- p_acc[i])/ ( p_in -(p_max2[i]/33) );
            if(ratio < 1 && p_acc[i] < p_max2[i]/33) { //限界に達しない場合＝無減圧潜水の場合
                total_t[i] = -1;
            }else{ //限界を超えている区画は0
                total_t[i] = p_acc[i] < p_max2[i]/33 ? half_time[i]*(Math.log(ratio) / Math.log(2)) : 0;
                if(max_time2 == -2) { max_time2 = total_t[i]; }
                else{
                    if (max_time2 > total_t[i]) {
                        max_time2 = total_t[i];
                    }
                }
            }
        }

        if(max_time2 == -2){max_time2 = 9999;}

        Log.v("max_time2 = ", max_time2+"");
        return max_time2;
    }

    /**
     * Leaves p_acc as the other methods left it and uses m0 limits with half_time3 for the time
     * estimate.
     */
    public double noDecoLimit3(float pressure, int time) {
        //pressure in hector pascale unit
        elapsedMin = time / 1000.0 / 60.0;
        p_abs = pressure / 1013.25f;
        p_in = (p_abs - p_wvp) * f_gas; //p_inspired
        max_time3 = -2;
        for (int i = 0; i < 16; i++) {
            ratio = (p_in - p_acc[i]) / (p_in - m0[i]);
            if (ratio < 1 && p_acc[i] < m0[i]) { //限界に達しない場合＝無減圧潜水の場合
                total_t[i] = -1;
            } else { //限界を超えている区画は0
                total_t[i] = p_acc[i] < m0[i] ? half_time3[i] * (Math.log(ratio) / Math.log(2)) : 0;
                if (max_time3 == -2) {
                    max_time3 = total_t[i];
                } else {
                    if (max_time3 > total_t[i]) {
                        max_time3 = total_t[i];
                    }
                }
            }
        }
        if (max_time3 == -2) {
            max_time3 = 9999;
        }
        Log.v("max_time3 = ", max_time3 + "");
        return max_time3;
    }
}
