/*
 * Defines six operator constants registered in MetaInfo, which is declared first so it is non-null
 * when their constructors call add.
 */
package net.jalnero.smgt.common.jenum;

public class LogicalOperatorEnum extends JEnum
{
    public static final EnumInfo MetaInfo = new EnumInfo();
    
    public static final LogicalOperatorEnum OPERATOR_NONE = 
        new LogicalOperatorEnum("None", 200);
    public static final LogicalOperatorEnum OPERATOR_AND = 
        new LogicalOperatorEnum("And", 210);
    public static final LogicalOperatorEnum OPERATOR_OR = 
        new LogicalOperatorEnum("Or", 220);
    /**
     * Equal takes 250, so getMembers lists it last, after Less Than (230) and Greater Than (240),
     * and getByHighestValue returns it.
     */
    public static final LogicalOperatorEnum OPERATOR_EQUAL = 
        new LogicalOperatorEnum("Equal", 250);
    public static final LogicalOperatorEnum OPERATOR_LESS_THAN = 
        new LogicalOperatorEnum("Less Than", 230);
    public static final LogicalOperatorEnum OPERATOR_GREATER_THAN = 
        new LogicalOperatorEnum("Greater Than", 240);

    private LogicalOperatorEnum(String name, int value)
    {
        super(name, value, MetaInfo);
    }
}
