/*
 * Classifies the current user into one of four spending tiers, from non-paying to large.
 */
package com.ixderia.sgsdk.tgsdklib;

/**
 * Enum for the paying status of current user.
 * */
public enum TGPayingUser {
    TGNonPayingUser,         //Non-paying user
    TGSmallPaymentUser,      //Small payment
    TGMediumPaymentUser,     //Medium payment
    TGLargePaymentUser       //Large payment
}
