/*
 * Picks a bundled default avatar resource from the last character of a number string. Parent
 * avatars follow that digit directly, while student avatars use its parity together with sex.
 */
package com.sydefen.babyinpalm.common.util;

import com.sydefen.babyinpalm.R;

//从本地获取默认的图片
public class GetDefaultImg {



    //获取家长默认头像
    public static int GetParent(String number){
        // par0 is returned for null, empty or the literal text null, and also when the last
        // character is not a digit, because no case then matches.
        int result = R.mipmap.par0;
        if(number==null || number.isEmpty() || number.equals("null")){
            return result;
        }
        // Only the final character matters, so "1234" and "4" select the same par4 image.
        String num = number.substring(number.length() - 1);
        switch (num){
            case "1":
                result = R.mipmap.par1;
                break;
            case "2":
                result = R.mipmap.par2;
                break;
            case "3":
                result = R.mipmap.par3;
                break;
            case "4":
                result = R.mipmap.par4;
                break;
            case "5":
                result = R.mipmap.par5;
                break;
            case "6":
                result = R.mipmap.par6;
                break;
            case "7":
                result = R.mipmap.par7;
                break;
            case "8":
                result = R.mipmap.par8;
                break;
            case "9":
                result = R.mipmap.par9;
                break;
            case "0":
                result = R.mipmap.par0;
                break;
        }
        return result;
    }


    //获取学生默认头像
    public static int GetStudent(int sex,String number){
        // boy1 is the default for null, empty or the literal text null.
        int result = R.mipmap.boy1;
        if(number==null || number.isEmpty() || number.equals("null")){
            return result;
        }
        // A last character that is not a digit makes Integer.parseInt throw NumberFormatException.
        int num =Integer.parseInt(number.substring(number.length() - 1));
        // For example, number "137" with sex 1 gives 7, which is odd, so girl1; with any sex other
        // than 1 it gives boy2.
        if(sex == 1){//女生
            if(num%2==0){
                result = R.mipmap.girl2;
            }else {
                result = R.mipmap.girl1;
            }
        }else {//男生
            if(num%2==0){
                result = R.mipmap.boy1;
            }else {
                result = R.mipmap.boy2;
            }
        }
        return result;
    }

}
