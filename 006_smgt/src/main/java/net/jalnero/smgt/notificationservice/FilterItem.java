/*
 * Models one term of a filter: an operator, and for three of the four constructors a value. A
 * private type tag records which constructor built the item, and evaluate switches on that tag.
 */
package net.jalnero.smgt.notificationservice;

import net.jalnero.smgt.common.jenum.LogicalOperatorEnum;
import net.jalnero.smgt.common.jenum.NotificationTypeEnum;
import net.jalnero.smgt.common.jenum.SdxFunctionalAreaEnum;
import net.jalnero.smgt.datalayer.ObjectName;

/**
 * Represents a single filter item, that makes up a filter
 */
public class FilterItem
{
    
    /**
     * Method which is responsible for evaluation of the whole element
     * @param theValue
     * @return
     */
    public boolean evaluate(Object theValue)
    {
        // The result depends only on the type tag. An operator-only item yields true and every
        // other tag yields false, whatever value is passed in.
        boolean bEvaluation = false;
        
        switch(this.nItemType)
        {
            case LOGICAL_ITEM:
                bEvaluation = true;                                   
                break;
            case NOTIFICATION_TYPE_ITEM:
                bEvaluation = false;
                break;
            case FUNCTIONAL_AREA_ITEM:
                if( theValue instanceof SdxFunctionalAreaEnum)
                {
                    SdxFunctionalAreaEnum theEnum = (SdxFunctionalAreaEnum)theValue;                    
                }
                bEvaluation = false;                
                break;
            case OBJECTNAME_ITEM:
                bEvaluation = false;
                break;
        }
        return bEvaluation;
    }
    
    public Object getValue()
    {
        return theValue;
    }
    
    public LogicalOperatorEnum getOperator()
    {
        return theOperator;
    }
    
    /**
     * Builds an operator-only item, so getValue returns null for it.
     */
    public FilterItem(LogicalOperatorEnum theOperator)
    {
        this.theValue = null;
        this.theOperator = theOperator;
        this.nItemType = LOGICAL_ITEM;
    }

    /**
     * All three value constructors take reference types, so a bare null first argument is
     * ambiguous at compile time. The caller must cast null to pick one, e.g. (ObjectName)null.
     */
    public FilterItem(NotificationTypeEnum theValue, LogicalOperatorEnum theOperator)
    {
        this.theValue = theValue;
        this.theOperator = theOperator;
        this.nItemType = NOTIFICATION_TYPE_ITEM;
    }

    public FilterItem(SdxFunctionalAreaEnum theValue, LogicalOperatorEnum theOperator)
    {
        this.theValue = theValue;
        this.theOperator = theOperator;
        this.nItemType = FUNCTIONAL_AREA_ITEM;
    }

    public FilterItem(ObjectName theValue, LogicalOperatorEnum theOperator)
    {
        this.theValue = theValue;
        this.theOperator = theOperator;
        this.nItemType = OBJECTNAME_ITEM;
    }
    
    /**
     * These tags are set only by the constructors and read only by evaluate's switch.
     */
    private static final int LOGICAL_ITEM = 1;
    private static final int NOTIFICATION_TYPE_ITEM = 2;
    private static final int FUNCTIONAL_AREA_ITEM = 3;
    private static final int OBJECTNAME_ITEM = 4;

    /**
     * Held as Object because it may be a NotificationTypeEnum, SdxFunctionalAreaEnum or
     * ObjectName. Callers of getValue must check its type before casting.
     */
    private Object theValue;
    private LogicalOperatorEnum theOperator;
    
    private int nItemType;

}
