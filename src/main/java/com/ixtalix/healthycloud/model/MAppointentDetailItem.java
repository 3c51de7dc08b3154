/*
 * Serializable exam item within an appointment. It holds the item's price and age range, whether
 * it may be dropped, the related exam-card ids, flags that let gynecology sub-items be cancelled,
 * and on-screen choice state.
 */
package com.ixtalix.healthycloud.model;

import java.io.Serializable;

public class MAppointentDetailItem implements Serializable {

    public int id;
    /**
     * id
     */
    public String baseId;
    /**
     * 项目名称
     */
    public String itemName;
    /**
     * 价格
     */
    public String price;

    /**
     * 年龄下限
     */
    public int ageLower;
    /**
     * 年龄上限
     */
    public int ageUpper;
    /**
     * 是否可忽略 (0-不可忽略 1-可以忽略）
     */
    public boolean abolishable;
    /**
     * 体验卡项目id (0表示没有)
     */
    public int idExamFeeItem;
    /**
     * 体验卡项目Item id (0表示没有)
     */
    public String basExamFeeItemId;
    /**
     * 注意事项
     */
    public String note;


    public String inform;


    /**
     * Defaults to false, and nothing in this class changes it.
     */
    public boolean isSelection;
    // 妇科检查子项
    /**
     * 是否未婚或绝经(是否可以被忽略）
     */
    public boolean isCancelableMarried;
    /**
     * 是否未绝经(是否可以被屏蔽）
     */
    public boolean isCancelableMenstrual;
    /**
     * 是否未孕(是否可以被屏蔽）
     */
    public boolean isCancelablePregnant;
        /**
         * 是否孕检(是否可以被屏蔽）
         */
        public boolean isCancelablePregnancy;
        /**
         * 是否器械检查(是否可以被屏蔽）
         */
        public boolean isCancelableInstrument;

    /**
     * 标题
     */
    public String title;

    /**
     * 不可选
     */
    public boolean isCanChoose=true;
}
