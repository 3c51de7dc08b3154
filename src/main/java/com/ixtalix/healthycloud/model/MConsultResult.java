package com.ixtalix.healthycloud.model;

public class MConsultResult {

    public  int consultId;//咨询id
    public String message;
    public int memberId;//会员号id
    public int memberGradeId;//会员等级ID
    public int isMember;//0:不是会员    1；是会员
    /**
     * Both flags are 0 or 1, per the field comments.
     */
    public int isPaid;//0：不是免费次数   1：免费次数

}
