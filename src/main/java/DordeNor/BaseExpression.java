/*
 * Provides the shared base for expression nodes in an operand tree. Each node holds a name, a
 * parent, a list of attached items compared by identity, a cached result and a cached column
 * descriptor. resolve returns a result stored through setResult and otherwise calls the subclass's
 * evaluate, so binding code can settle a node before evaluation. Equivalence is a name match
 * followed by an ordered comparison of children. Seven flag queries, from isOptional to
 * isRecursive, are delegated up the parent chain.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExpression extends SyntaxNode implements OperandNode                                                         
{
    private String name;
	private OperandNode parent;	
	private ArrayList<Object> items;
	/**
	 * Null until setResult stores a value; while it is non-null, resolve returns it without
	 * calling evaluate.
	 */
	private ResultValue cachedResult;    
    /**
     * Built by the first getDescriptor call from that call's precision and scale, then reused by
     * later calls even when they pass other values.
     */
    private ColumnDescriptor cachedDescriptor;
    
    protected BaseExpression(String a, OperandNode b)
    {
    	super(null);
    	
    	items = new ArrayList<Object>();	
    	
    	cachedResult = null;
    	
    	parent = b;
    	name = a;
    }
    
    /**
     * Node names are not compared here, and order matters: children [x, y] and [y, x] compare
     * unequal even though they hold the same nodes.
     */
    public static boolean sameOperands(OperandNode a, OperandNode b)
        throws Exception
    {
        // can be both null
        List<OperandNode> aChildren = a.getChildren();
        List<OperandNode> bChildren = b.getChildren();
        
        // both null or both not null
        if ((aChildren == null) ^ (bChildren == null))
            return false;
        
        if (aChildren == null && bChildren == null)
            return true;
                
        if (aChildren.size() != bChildren.size())            
            return false;
        
        for (int i = 0; i < aChildren.size(); i++)
        {
            OperandNode aNode = aChildren.get(i);
            OperandNode bNode = bChildren.get(i);
            
            if (!aNode.isEquivalentTo(bNode))
                return false;
        }
        
        // operands are same
        return true;
    }
    
    /**
     * The table name falls back to an empty string when getTableName returns null; the column name
     * is getName and the schema is getSchemaName, which is the node name unless overridden.
     */
    protected ColumnDescriptor buildDescriptor(int a)
    {
    	String name = getTableName();
        if (name == null)
        	name = "";
        	
    	return new ColumnDescriptor(a, "", "", name, name, getName(),
        		getSchemaName(), -99, 0, 0, 0, 0, false, false, false, true,
        		true, false, false, null, null, null);
    }
    
    @Override
    public void setResult(ResultValue a)
    {
    	cachedResult = a;
    }
    
    @Override
    public ResultValue getResult()
    {
    	return cachedResult;
    }
    
    @Override
    public ColumnDescriptor getDescriptor(int precision, int scale)
    {
        if (cachedDescriptor == null)
            cachedDescriptor = createDescriptor(precision, scale);
        
        // Each call builds a new descriptor for the requested precision, copying catalog, schema,
        // table and column names from the cached one.
        return ColumnDescriptor.create(precision, cachedDescriptor.getCatalogName(), cachedDescriptor.getSchemaName(),
                cachedDescriptor.getTableName(), cachedDescriptor.getColumnName(), cachedDescriptor);
    }
        
    @Override
    public String getName()
    {
        return name;
    }
    
    @Override
    public OperandNode getParent()
    {
    	return parent;
    }
    
    @Override
    public void addItem(Object a)
    {
    	items.add(a);
    }
    
    /**
     * ArrayList.remove matches by equals, while containsItem matches by reference.
     */
    public void removeItem(Object a)
    {
    	items.remove(a);
    }
    
    @Override
    public boolean containsItem(Object a)
    {
    	// Matching is by reference (==), so an equal but distinct object is not found; null is
    	// never contained.
    	if (a == null)
    		return false;
    	
    	boolean hasItem = false;
    	for (Object b : items)
    	{
    		if (a == b)
    		{
    			hasItem = true;   
    			
    			break;
    		}
    	}
    	
    	return hasItem;
    }
    
    @Override
    public boolean containsAnyItem(List<Object> list)
    {
    	// True as soon as one element of the list is contained by reference; a null or empty list
    	// gives false.
    	if (list == null)
    		return false;
    	
    	boolean contains = false;
    	for (Object a : list)
    	{
    		if (containsItem(a))
    		{
    			contains = true;
    			
    			break;
    		}
    	}
    	
    	return contains;
    }
    
    @Override
    public boolean isEquivalentTo(OperandNode a)
        throws Exception
    {
        if (!StringUtil.equalsIgnoreCase(getName(), a.getName()))
            return false;
                        
        return sameOperands(this, a);        
    }
    
    @Override
    public ResultValue resolve(EvaluationContext c)
        throws Exception
    {
        ResultValue r = null;

        // A result stored earlier, for example during bind, takes precedence; evaluate runs only
        // when none is cached, and its result is not stored here.
        if (cachedResult != null)
            r = cachedResult;
        else
            r = evaluate(c);
        
        return r;
    }
    
    protected abstract ColumnDescriptor createDescriptor(int precision, int scale);
    
    protected abstract ResultValue evaluate(EvaluationContext c)
        throws Exception;        
    
    @Override
    public abstract void replaceOperands(OperandNode a, OperandNode b)
        throws Exception;
    
    @Override
    public abstract List<OperandNode> getChildren();
    
    @Override
    public abstract boolean isConstant();
    
    @Override
    public abstract String getTableName();
    
	@Override
	public abstract void bind(Backend s)
		throws Exception;
    
    @Override
    public abstract ResultValue compute(EvaluationContext c)
        throws Exception;
    
    @Override
    public abstract OperandNode[] getChildArray();
    
    @Override
    public abstract int getSize();
    
    /**
     * No-op at this level, like attach and setScale below; subclasses that need them override.
     */
    @Override
    public void setPrecision(int precision) { }

	@Override
	public abstract int getPosition();
	
	@Override
	public void attach(Scope a) { }

	@Override
	public void setScale(int scale) { }
	
	@Override
	public String getSchemaName()
	{
		return getName();
	}

	/**
	 * Each of these flags is false for a node without a parent and is otherwise taken from the
	 * parent, so a flag set high in the tree reaches every descendant that does not override it.
	 */
	@Override
	public boolean isOptional()
	{
		return (getParent() != null && getParent().isOptional());
	}
	
	@Override
	public boolean isDeterministic()
	{
		return (getParent() != null && getParent().isDeterministic());
	}
	
	@Override
	public boolean isCorrelated()
	{
		return (getParent() != null && getParent().isCorrelated());
	}

	@Override
	public boolean isNullable()
	{
		return (getParent() != null && getParent().isNullable());
	}

	@Override
	public boolean isOuter()
	{
		return (getParent() != null && getParent().isOuter());
	}

	@Override
	public boolean isLateral()
	{
		return (getParent() != null && getParent().isLateral());
	}

	@Override
	public boolean isRecursive()
	{
		return (getParent() != null && getParent().isRecursive());
	}
}
