/*
 * Rewrites a parsed SQL query tree through an ordered series of normalization rules chosen by a
 * NormalizeOptions object. normalize and normalizeOrThrow both call normalizeAll, which gets the
 * rule list from collectRules and, only for a SelectClause input, passes the tree through
 * applyRule once per rule, each rule seeing the previous rule's output. A rule that throws is
 * recorded in a shared error list and the remaining rules still run; afterwards the errors become
 * one CompositeException that is either kept in the instance field or thrown. The private helpers
 * do the join rewrites themselves (right-to-left swaps, flattening of parenthesized joins, moving
 * ON predicates into WHERE) and rebind column references to the sources or select-list entries
 * they denote, while the other rules are handed to separate rewriter and visitor objects.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class QueryNormalizer2 {

   /**
    * Set by normalize when its run collected at least one error, and read back through getError; a
    * later call that collects no errors does not overwrite it, so a reused instance keeps
    * reporting the last failure.
    */
   private CompositeException error;
   
   private static final String criteriaSubQueryStep = "normalizeCriteriaSubQuery";

   private static final String tableExprWithQueryStep = "normalizeTableExprWithQuery";

   private static final String nestedQueryTableNameStep = "normalizeNestedQueryTableName";
   
   private static final String implicitJoinStep = "normalizeImplicitJoin";

   private static final String nestedJoinStep = "normalizeNestedJoin";
   
   /**
    * Step label given to the CompositeException built by both normalize and normalizeOrThrow.
    */
   private static final String normalizeStep = "normalize";
   
   /**
    * Compared case-insensitively with a function's type in resolveUniqueColumnNames to decide
    * whether the alias or the name becomes the new column name.
    */
   private static final String udfPrefix = "UDF";

   /**
    * Returns the tree even when rules failed, so the result reflects only the rules that
    * completed; call getError afterwards to learn whether any failed.
    */
   public TableSource normalize(NormalizeOptions opts, TableSource tabSrc, Request req)
   {
      ArrayList<Exception> errors = new ArrayList<Exception>();
      TableSource res = normalizeAll(opts, tabSrc, req, errors);
      // With no errors the field is left as it was rather than cleared.
      if (0 < errors.size())
         error = new CompositeException(normalizeStep, errors);
      return res;
   }
   
   /**
    * Stays null until a normalize call on this instance has collected an error.
    */
   public Exception getError()
   {
      return error;
   }   

   /**
    * Same rule pipeline as normalize but without touching instance state; any collected error
    * discards the partly rewritten tree and surfaces as one CompositeException.
    */
   public static TableSource normalizeOrThrow(NormalizeOptions opts, TableSource tabSrc, Request req) throws Exception
   {
      ArrayList<Exception> errors = new ArrayList<Exception>();
      TableSource res = normalizeAll(opts, tabSrc, req, errors);
      if (0 < errors.size())
         throw new CompositeException(normalizeStep, errors);
      return res;
   }
   
   /**
    * Runs every selected rule in order on a SelectClause; any other TableSource comes back
    * unchanged, although the options are still read by collectRules.
    */
   private static TableSource normalizeAll(NormalizeOptions opts, TableSource tabSrc, Request req, List<Exception> errors)
   {
      TableSource res = tabSrc;
      // The list order fixed in collectRules is the application order, and later rules see the
      // shape earlier ones produced, for example rightJoin runs before nestedJoin.
      ArrayList<Rule> rules = collectRules(opts);
      if (tabSrc instanceof SelectClause)
      {
         for (int i = 0; i < rules.size(); i++)
         {
            Rule rule = rules.get(i);
            // Catching per rule keeps one failing rewrite from stopping the rules after it.
            try
            {
               // If applyRule throws, res keeps the tree from before that rule, but helpers such
               // as criteriaInJoin and the rewriter objects edit the tree in place, so edits made
               // before the throw remain. The same errors list is also handed to the rewriter
               // objects built in applyRule.
               res = applyRule(rule, res, req, errors);
            }
            catch (Exception e) 
            { 
               errors.add(e); 
               
            }
         }         
      }
      return res;
   }

   /**
    * Dispatches on the rule by identity comparison. Branches that build a rewriter or visitor
    * object ignore any result and return the same tree object, so those rules act only through
    * in-place changes; branches that call a local helper assign its result, which can be a new
    * root, as with constantColumn or criteriaWithNot.
    */
   private static TableSource applyRule(Rule rule, TableSource tabSrc, Request req, List<Exception> errors) throws Exception
   {
      TableSource res = tabSrc;
      
      // A query without select columns or without a FROM table, as hasContent judges it, only gets
      // function substitution, negation rewriting and formula aliasing; every other rule,
      // ConstantColumn included, returns it untouched.
      if (!hasContent(res))
      {
         if (Rule.FunctionSubstitute == rule) {res = substituteFunctions((SelectClause)res);}
         else if (Rule.OperationExpression == rule) {res = applyOperationExpression((SelectClause)res);}
         else if (Rule.FormulaAlias == rule) {res = applyFormulaAlias((SelectClause)res);}
         return res;
      }
      if (Rule.ImplicitCrossJoin == rule)
      {
         // The four implicit-join rules differ only in the JoinType handed to JoinNormalizer, and
         // collectRules adds at most one of them per run.
         JoinNormalizer jnryCE = new JoinNormalizer(null, errors, JoinType.CROSS);
         jnryCE.rewrite((SelectClause)res, req);
      }
      
      else if (Rule.ImplicitNaturalJoin == rule)
      {
         JoinNormalizer jnryCE = new JoinNormalizer(null, errors, JoinType.NATURAL);
         jnryCE.rewrite((SelectClause)res, req);
      }
      
      else if (Rule.ImplicitCommaJoin == rule)
      {
         JoinNormalizer jnryCE = new JoinNormalizer(null, errors, JoinType.COMMA);
         jnryCE.rewrite((SelectClause)res, req);
      }
      
      else if (Rule.ImplicitInnerJoin == rule)
      {
         JoinNormalizer jnryCE = new JoinNormalizer(null, errors, JoinType.INNER);
         jnryCE.rewrite((SelectClause)res, req);
      }
         
      else if (Rule.EquiInnerJoin == rule)
      {
         JoinRewriter jr = new JoinRewriter(null, errors);
         jr.rewrite((SelectClause)res, req);
      }
      
      else if (Rule.TableExprWithQuery == rule)
      {
         // QueryNormalizer, built here without a sub-rewriter, is wrapped by NormalizerVisitor,
         // which NodeVisitor drives across the tree starting at the root query.
         QueryNormalizer rewriterCE = new QueryNormalizer(null, errors);         
         NormalizerVisitor nv = new NormalizerVisitor(rewriterCE, errors);
         NodeVisitor nwv = new NodeVisitor(nv, errors);                     
         nwv.visit((SelectClause)res, req);
      }
      
      else if (Rule.CriteriaInJoin == rule)
      {
         res = criteriaInJoin((SelectClause)res);
      }
      
      else if (Rule.ResolveTableAlias == rule)
      {
         res = resolveTableAliases((SelectClause)res);
      }
      
      else if(Rule.CriteriaWithSubQuery == rule)
      {     
         // Unlike the other branches, the TableSource is passed on without a cast to SelectClause.
         SubQueryRewriter rewriterCE = new SubQueryRewriter(Rule.CriteriaWithSubQuery, null, errors);
         rewriterCE.rewrite(res, req);                                                  
      }
      
      else if(Rule.CriteriaWithNot == rule) {res = criteriaWithNot((SelectClause)res);}
      else if(Rule.Criteria == rule) {res = criteria((SelectClause)res);}
      else if(Rule.FixUniqueAlias == rule) {res = fixUniqueAlias((SelectClause)res);}
      else if(Rule.UniqueAlias == rule)
      {
         UniqueAliasRewriter rewriterCE = new UniqueAliasRewriter(null, errors);         
         rewriterCE.rewrite((SelectClause)res, req);
      }
      
      else if(Rule.OperationExpression == rule) {res = applyOperationExpression((SelectClause)res);}
      
      else if(Rule.AppendNestedQueryTableName == rule)
      { 
         SelectRewriter rewriterCE = new SelectRewriter(null, errors);                    
         rewriterCE.rewrite((SelectClause)res, req);
      }
            
      else if(Rule.RightJoin == rule) {res = rightJoin((SelectClause)res);}
      
      else if(Rule.MinimizeCriteria == rule) {res = minimizeCriteria((SelectClause)res);}
      else if(Rule.ConstantColumn == rule) {res = constantColumn((SelectClause)res);}
      else if(Rule.FormulaAlias == rule) {res = applyFormulaAlias((SelectClause)res);}

      else if(Rule.WrapSubExpr == rule) {res = wrapSubExpr((SelectClause)res);}
      else if(Rule.NestedJoin == rule) {res = nestedJoin((SelectClause)res);} 
      else if(Rule.Distinct == rule) {res = applyDistinct((SelectClause)res);}
      else if(Rule.Count_Distinct ==rule) {res=applyCountDistinct((SelectClause)res);}
      else if (Rule.PredictTrue == rule) {res = rewriteConditions((SelectClause)res);} 
                       
      else if (Rule.SemiAntiJoinEXISTS == rule)
      {
         // Same visitor chain as TableExprWithQuery, with a SubQueryRewriter tagged with this rule
         // placed inside QueryNormalizer; the SemiAntiJoinIN branch below differs only in the rule
         // tag.
         SubQueryRewriter subQR = new SubQueryRewriter(Rule.SemiAntiJoinEXISTS, null, errors);        
         QueryNormalizer rewriterCE = new QueryNormalizer(subQR, errors);         
         NormalizerVisitor nv = new NormalizerVisitor(rewriterCE, errors);
         NodeVisitor nwv = new NodeVisitor(nv, errors);                     
         nwv.visit((SelectClause)res, req);
      }
      
      else if (Rule.SemiAntiJoinIN == rule)
      {   
         SubQueryRewriter subQR = new SubQueryRewriter(Rule.SemiAntiJoinIN, null, errors);         
         QueryNormalizer rewriterCE = new QueryNormalizer(subQR, errors);         
         NormalizerVisitor nv = new NormalizerVisitor(rewriterCE, errors);
         NodeVisitor nwv = new NodeVisitor(nv, errors);                     
         nwv.visit((SelectClause)res, req);
      }
      
      else if (Rule.FunctionSubstitute == rule) {res = substituteFunctions((SelectClause)res);}
      
      else if (Rule.RemoveDistinctIfColumnUnique == rule) {res = removeDistinctIfUnique((SelectClause)res, req);}
      
      else if (Rule.StrExprOrderBy == rule) {res = runFrVisitor((SelectClause)res);}
      
      else if (Rule.ConcatFlatten == rule)
      {   
         ConcatFlattener cff = new ConcatFlattener(null, errors);         
         cff.rewrite((SelectClause)res, req);         
      }
      
      // A rule with no matching branch leaves the tree unchanged.
      return res;
   }

   /**
    * Runs StringLiteralFilter over a Statement2 wrapping the query and returns the original object
    * rather than statement.getQuery(), so the rule's effect is whatever the filter changed in
    * place.
    */
   private static SelectClause runFrVisitor(SelectClause selQ) throws Exception
   {
      StringLiteralFilter frVisitor = new StringLiteralFilter();
      Statement2 statement = new Statement2(selQ);
      frVisitor.process(statement);
      return selQ;
   }
   
   /**
    * Applies FunctionSubstituter to every leaf query, recursing through both children of a
    * CompositeNode so each branch is processed on its own.
    */
   private static SelectClause substituteFunctions(SelectClause selQ) throws Exception
   {
      // Results of the recursive calls are not used, so the substitution has to act in place on
      // each child.
      if (selQ instanceof CompositeNode)
      {
         CompositeNode cNode = (CompositeNode)selQ;
         SelectClause lNode = cNode.getLeft();
         SelectClause rNode = cNode.getRight();
         substituteFunctions(lNode);
         substituteFunctions(rNode);
      }
      else
      {
         FunctionSubstituter funcVist = new FunctionSubstituter();
         Statement2 statement = new Statement2(selQ);
         funcVist.process(statement);   
         Criteria crit = (Criteria)selQ;
      }      
      return selQ;
   }
   
   /**
    * Unlike the other helpers, DistinctRemover is applied through the query's accept method and is
    * the only visitor here that receives the request.
    */
   private static SelectClause removeDistinctIfUnique(SelectClause selQ, Request req) throws Exception
   {
      DistinctRemover distRemover = new DistinctRemover(req);
      selQ.accept(distRemover);
      return selQ;
   }
   
   /**
    * Runs FormulaAliasRewriter over the whole statement and returns the original query object.
    */
   private static TableSource applyFormulaAlias(SelectClause selQ) throws Exception
   {
      FormulaAliasRewriter formulaVisitor = new FormulaAliasRewriter();
      Statement2 statement = new Statement2(selQ);
      formulaVisitor.process(statement);
      return selQ;
   }
   
   /**
    * Runs ColumnRewriter over the statement; the result is the same object, changed in place.
    */
   private static TableSource wrapSubExpr(SelectClause res) throws Exception
   {
     ColumnRewriter columnRewriter = new ColumnRewriter();
     Statement2 statement = new Statement2(res);
     columnRewriter.process(statement);
     return res;
   }
   
   /**
    * Gives each function column that has no alias, and whose name appears on no other function
    * column in the list, a new alias, replacing the entry in place. Example: for SUM(a) AS s,
    * SUM(b), MAX(c) the count for SUM(b) is 2 because the aliased SUM(a) counts too, so it stays
    * as is, while MAX(c) counts 1 and becomes MAX(c) aliased MAX.
    */
   public static void resolveUniqueColumnNames(CloneableList<Column> selectList) throws Exception
   {      
      // The first pass collects every function column, aliased or not, so the name count below
      // includes aliased functions.
      ArrayList<FunctionCall2> funcColumns = new ArrayList<FunctionCall2>();
      for (int i = 0; i < selectList.size(); i++)
      {
         Column col = selectList.get(i);
         if (col instanceof FunctionCall2)
            funcColumns.add((FunctionCall2)col);
      }
      for (int i = 0; i < selectList.size(); i++)
      {
         Column col = selectList.get(i);         
         if (col instanceof FunctionCall2)
         {
            FunctionCall2 func = (FunctionCall2)col;
            if (!func.hasAlias())
            {
               int res = 0;
               // The count includes func itself, so it is at least 1, and exactly 1 means no other
               // function column shares the name.
               for (int j = 0; j < funcColumns.size(); j++)
               {
                  FunctionCall2 curFunc = funcColumns.get(j);               
                  if (ConfigUtil.equalsIgnoreCase(curFunc.getName(), func.getName()))
                     res++;
               }
               if (1 == res)
               {
                  // For a function whose type equals UDF ignoring case, the new entry takes the
                  // function's current alias instead of its name; a null function type selects the
                  // name.
                  String columnName = (func.getFunctionType() != null && ConfigUtil.equalsIgnoreCase(udfPrefix, func.getFunctionType()) ?
                        func.getAlias() : func.getName());
                  // The replacement keeps name, arguments and function type; only the alias slot
                  // changes.
                  selectList.set(i, new FunctionCall2(func.getName(), columnName, func.getArguments(), func.getFunctionType()));                  
               }
            } 
         }
      }      
   }
   
   /**
    * Appends a counter to select-list aliases that repeat within the same table, working from the
    * last column to the first and replacing entries in place. Trace with source alias t and list
    * t.id AS id, t.id AS id, x AS id: index 2 finds two clashes through the source alias and
    * becomes id2, index 1 then finds only index 0 (index 2 now reads id2) and becomes id1, and
    * index 0 finds none and stays id.
    */
   private static void uniquifyColumnNames(CloneableList<Column> selectList, SqlSource source) throws Exception
   {
      if (null == selectList)
         return;
      // Going backwards lets each renamed entry be seen by the earlier ones, which is why only the
      // later duplicates get a suffix.
      for (int i = selectList.size() - 1; i >= 0; i--)
      {
         Column col = selectList.get(i);         
         // && binds tighter than ||, so this reads as a named non-wildcard column or any function
         // call.
         if (col instanceof NamedColumn && !(col instanceof WildcardColumn) || col instanceof FunctionCall2)
         {
            String columnName = col.getAlias();
            int res = 0;
            // A column with no alias keeps res at 0 and is never renamed.
            if (null != columnName)
            {
               for (int j = 0; j < selectList.size(); j++)
               {
                  Column otherCol = selectList.get(j);
                  if (j == i)
                     continue;
                  if (null != otherCol.getAlias())
                  {
                     boolean eq = false;
                     // Alias text is compared case-sensitively, while table aliases are compared
                     // ignoring case.
                     if (columnName.equals(otherCol.getAlias()))
                     {
                        // When only one of the two columns has a table, its table alias is
                        // compared with the FROM source's alias; when neither has one they count
                        // as the same table.
                        if (otherCol.getTable() != null && col.getTable() != null)
                           eq = otherCol.getTable().getAlias().equalsIgnoreCase(col.getTable().getAlias());
                        else if (otherCol.getTable() != null)
                           eq = otherCol.getTable().getAlias().equalsIgnoreCase(source.getAlias());
                        else if (col.getTable() != null)
                           eq = col.getTable().getAlias().equalsIgnoreCase(source.getAlias());
                        else
                           eq = true;
                     }
                     else
                        continue;
                     if (eq)
                     {
                        res++;
                     }
                  }
               }
            }
            if (res > 0)
            {
               // The suffix is how many other columns clash, so a column with three clashing
               // partners gets its alias followed by 3.
               columnName += res;
               if (col instanceof NamedColumn)
               {
                  // The replacement keeps table, name and data type; a function call keeps its
                  // arguments and type.
                  col = new NamedColumn(col.getTable(), col.getName(), columnName, col.getDataType());                  
               }
               else if (col instanceof FunctionCall2)
               {
                  col = new FunctionCall2(col.getName(), columnName, ((FunctionCall2)col).getArguments(), ((FunctionCall2)col).getFunctionType());
               }
               // Writing back before moving to smaller indices is what lets the next comparisons
               // see the new alias.
               selectList.set(i, col);
            }
         }
      }
   }
   
   /**
    * Maps a column reference onto the select list it refers to. Function calls have each argument
    * resolved recursively, row-source arguments going through resolveConditionRefs; a column
    * expression has both BinaryExpr operands resolved; an unaliased named column is replaced by
    * the first select entry that ColumnMatcher accepts; an aliased named column is rebuilt from
    * its table and name, dropping the alias; wildcards and other kinds come back unchanged.
    */
   public static Column resolveColumn(Column ce, CloneableList<Column> selectList) throws Exception
   {
      Column res = ce;
      if (ce instanceof FunctionCall2)
      {
         FunctionCall2 fce = (FunctionCall2)ce;
         CloneableList<Expression> args = new CloneableList<Expression>();
         // replaced tracks object identity, so a function whose arguments all resolve to
         // themselves is returned as the same object, and a caller comparing references sees no
         // change.
         boolean replaced = false;
         for (Expression expr : fce.getArguments())
         {
            if (expr instanceof Column)
            {
               Column fargCE = (Column)expr;
               Column rep = resolveColumn(fargCE, selectList);
               args.add(rep);
               replaced |= (rep != fargCE);
            }
            else if (expr instanceof AbstractRowSource)
            {
               Expression rep = resolveConditionRefs((AbstractRowSource)expr, selectList);
               args.add(rep);
               replaced |= (rep != expr);
            }
            else
               args.add(expr);
         }         
         res = replaced ? new FunctionCall2(fce.getName(), fce.getAlias(), args, fce.getFunctionType()) : fce;
      }
      else if (ce instanceof ColumnExpression)
      {
         ColumnExpression ace = (ColumnExpression)ce;
         // The wrapped expression is taken to be a BinaryExpr; any other shape fails the cast. A
         // new column expression is built even when neither side changed.
         BinaryExpr be = (BinaryExpr)ace.getExpression();
         Expression newLeft = be.getLeft();
         Expression newRight = be.getRight();
         if (newLeft instanceof Column)
            newLeft = resolveColumn((Column)newLeft, selectList);
         if (newRight instanceof Column)
            newRight = resolveColumn((Column)newRight, selectList);         
         res = new ColumnExpression(ace.getAlias(), new BinaryExpr(be.getOperator(), newLeft, newRight));
      }
      else if (!(ce instanceof WildcardColumn))
      { 
         if (ce instanceof NamedColumn)
         {         
            NamedColumn namedCE = (NamedColumn)ce;
            if (!namedCE.hasAlias()) // columnName is no alias.
            {         
               ColumnMatcher columnLinker = new ColumnMatcher();
               Column matchedCE = null;
               // Only the first match counts, so select-list order decides between several
               // matching entries.
               for (Column selCE : selectList)
               {
                  if (columnLinker.matches(namedCE, selCE))
                  {
                     matchedCE = selCE;
                     break;
                  }
               }
               // The table comes from the reference when it had one, otherwise from the matched
               // entry; the name always comes from the matched entry and no alias is kept.
               // Example: if ColumnMatcher matches unqualified x to select entry t.x AS y, the
               // result is t.x without an alias.
               if (matchedCE instanceof NamedColumn)
               {
                  if (namedCE.getTable() != null)
                     res = new NamedColumn(namedCE.getTable(), matchedCE.getName());
                  else
                     res = new NamedColumn(matchedCE.getTable(), matchedCE.getName());
               }
               else if (matchedCE instanceof FunctionCall2 && matchedCE.hasAlias())
               {
                  // A matched function call is copied only when it has an alias; an unaliased one
                  // falls to the next branch and is returned as the same object.
                  res = new FunctionCall2(matchedCE.getName(), matchedCE.getAlias(), ((FunctionCall2)matchedCE).getArguments(), ((FunctionCall2)matchedCE).getFunctionType());
               }
               else if (null != matchedCE)
                  res = matchedCE;
            }
            else
               res = new NamedColumn(namedCE.getTable(), namedCE.getName());
         }
         else if (ce instanceof ValueColumn || ce instanceof CastExpr)
         {
         }
      }
      return res;
   }
   
   /**
    * For each leaf query, passes WHERE and HAVING through ConditionBuilder and stores the results
    * back, recursing through CompositeNode children; a missing clause is skipped. One builder
    * serves both clauses, so build runs right before each getResult.
    */
   private static TableSource rewriteConditions(SelectClause q)throws Exception{
      
      if (q instanceof CompositeNode)
      {
         rewriteConditions(((CompositeNode)q).getLeft());
         rewriteConditions(((CompositeNode)q).getRight());
      }
      else
      {
         Criteria crit = (Criteria)q;
         ConditionBuilder builder = new ConditionBuilder();
         AbstractRowSource filter = crit.getFilter();
         if (null != filter)
         {
            builder.build(filter);
            crit.setFilter((AbstractRowSource)builder.getResult());
         }
         filter = crit.getHaving();
         if (null != filter)
         {
            builder.build(filter);
            crit.setHaving((AbstractRowSource)builder.getResult());
         }
      }
      return q;        
   }
   
   /**
    * Replaces DISTINCT by an equivalent GROUP BY, then repeats the work in subqueries and
    * parenthesized sources reachable from FROM.
    */
   private static TableSource applyDistinct(SelectClause q)throws Exception
   {
      // Queries without select columns or FROM table are returned as they are; this check also
      // keeps getTable non-null for the code below.
      if (!hasContent((TableSource)q))
         return q;
      if (q instanceof CompositeNode)
      {
         applyDistinct(((CompositeNode)q).getLeft());
         applyDistinct(((CompositeNode)q).getRight());
      }
      else
      {
         Criteria crit = (Criteria)q;
         // DISTINCT together with an aggregate is split into two levels. Example: SELECT DISTINCT
         // COUNT(x) AS c FROM t becomes an outer SELECT c ... GROUP BY c reading from an inner
         // query that holds the original columns, WHERE, HAVING, ORDER BY, grouping and table.
         if (crit.isDistinct() && QueryUtil.hasAggregate(crit.getColumns()))
         {
            CloneableList<Column> newAliasSide = new CloneableList<Column>();  
            CloneableList<Column> newSourceSide = new CloneableList<Column>();
            for (Column col : crit.getColumns())
            {
               newSourceSide.add(col);
               // Each outer column is a bare name built from the inner column's alias, and the
               // same names become the outer GROUP BY below.
               newAliasSide.add(new NamedColumn(col.getAlias()));
            }
            CloneableList<Expression> aliasHaving = new CloneableList<Expression>();
            for (Column col : newAliasSide)
            {
               aliasHaving.add(col);
            }
            Criteria newSel = new Criteria(newSourceSide, crit.getHaving(), crit.getFilter(),
                  crit.getOrderBy(),
                  crit.getGroupBy(),crit.getGroupByOption(),crit.getTable(), crit.getDistinctOption(),
                  crit.getTop(),crit.getTiedTop(),
                  crit.getStart(),false, crit.getContext());
            // The inner query becomes a subquery source under the original table's alias, so the
            // outer FROM keeps the alias the original FROM had.
            SqlSource sqlSrc = new SqlSource(newSel, crit.getTable().getAlias());
            // The WHERE now lives in the inner query, so the outer filter is cleared; outer HAVING
            // and ORDER BY are left in place.
            crit.setColumns(newAliasSide); 
            crit.setGroupBy(aliasHaving,crit.getGroupByOption());
            crit.setTable(sqlSrc);
            crit.setDistinct(false);
            crit.setFilter((AbstractRowSource)null);                     
            // Returning here skips the walk over child sources for this case.
            return crit;
         }
         else if (crit.isDistinct() && 0== crit.getGroupBy().size())
         {
            // Plain DISTINCT without GROUP BY: each output column is appended to the existing
            // group-by list itself, using the alias when there is one. Example: SELECT DISTINCT a,
            // b AS y FROM t becomes SELECT a, b AS y FROM t GROUP BY a, y. A query that already
            // has a GROUP BY and no aggregate keeps its DISTINCT.
            CloneableList<Expression> newOrderBy = crit.getGroupBy();
            for (Column col : crit.getColumns())
            {
               if (col.hasAlias())
               {
                  newOrderBy.add(new NamedColumn(col.getAlias()));
               }
               else
               {
                  newOrderBy.add(col);
               }
            }
            crit.setDistinct(false);
            crit.setGroupBy(newOrderBy,crit.getGroupByOption());            
         }
         
         SqlSource subQ = crit.getTable();         
         // Walks the FROM chain one join term at a time until a source has no join.
         while(true)
         {
            if (subQ.isSubQuery())
            {
               SelectClause childQ = subQ.getSubQuery();
               applyDistinct(childQ);              
            }
            else if (subQ.isNested()){
               SqlSource nSrc = subQ.getNested();
               Criteria newCriq = new Criteria(null);
               newCriq.setTable(nSrc);
               CloneableList<Column> newChild = new CloneableList<Column>();
               newChild.add(new WildcardColumn());
               newCriq.setColumns(newChild);                  
               applyDistinct(newCriq);
            }
            if (!subQ.hasJoin())
               break;
            subQ = subQ.getJoin().getSource();
         }
      }
      return q;
   }
   
   /**
    * Turns COUNT over a DISTINCT call into one COUNT_DISTINCT function in every leaf query that
    * has an aggregate, then visits subqueries and parenthesized sources in FROM the same way
    * applyDistinct does.
    */
   private static TableSource applyCountDistinct(SelectClause q) throws Exception
   {
      if (q instanceof CompositeNode)
      {
         applyCountDistinct(((CompositeNode)q).getLeft());
         applyCountDistinct(((CompositeNode)q).getRight());
      }
      else
      {
         Criteria crit = (Criteria)q;
         if (QueryUtil.hasAggregate(crit.getColumns()))
         {
            for (int i = 0; i < crit.getColumns().size(); i++)
            {
               Column ce = crit.getColumns().get(i);
               // The match is a COUNT, ignoring case, whose first argument is a function named
               // DISTINCT. Example: COUNT(DISTINCT(a)) AS n becomes COUNT_DISTINCT(a) AS n.
               if (ce instanceof FunctionCall2 && ConfigUtil.equalsIgnoreCase("COUNT",ce.getName()))
               {
                  FunctionCall2 fc = (FunctionCall2)ce;
                  // The first argument is read without a size check, so a COUNT with no arguments
                  // throws here and normalizeAll records the failure for this rule.
                  Expression e = fc.getArguments().get(0);
                  if (e instanceof FunctionCall2 && (ConfigUtil.equalsIgnoreCase("DISTINCT", ((FunctionCall2)e).getName())))
                  {
                     // The new function takes the arguments of the DISTINCT call and the alias of
                     // the COUNT, and is built without a function type.
                     FunctionCall2 newfc = new FunctionCall2("COUNT_DISTINCT",fc.getAlias(),((FunctionCall2)e).getArguments());
                     crit.getColumns().set(i, newfc);                     
                  }
               }
            }
         }
                  
         SqlSource subQ = crit.getTable();         
         while(true)
         {
            if (subQ.isSubQuery())
            {
               SelectClause childQ = subQ.getSubQuery();
               applyCountDistinct(childQ);              
            }
            else if (subQ.isNested())
            {
               SqlSource nSrc = subQ.getNested();
               // The temporary Criteria with one wildcard column lets the recursion treat the
               // parenthesized source as a leaf query's FROM; it is dropped afterwards.
               Criteria newCriq = new Criteria(null);
               newCriq.setTable(nSrc);
               CloneableList<Column> newChild = new CloneableList<Column>();
               newChild.add(new WildcardColumn());
               newCriq.setColumns(newChild);                  
               applyCountDistinct(newCriq);
            }
            if (!subQ.hasJoin())
               break;
            subQ = subQ.getJoin().getSource();
         }
      }
      return q;
   }

   /**
    * Only a single Criteria is handled; composite queries are returned unchanged. Renaming
    * clashing aliases is left to uniquifyColumnNames, with the FROM source as the reference table
    * for columns that carry no table.
    */
   private static TableSource fixUniqueAlias(SelectClause q) throws Exception
   {
      if (q instanceof Criteria)
      {
         Criteria criq = (Criteria)q;
         CloneableList<Column> selectList = criq.getColumns();
         AbstractRowSource having = criq.getHaving();
         AbstractRowSource whereCond = criq.getFilter();
         CloneableList<FromEntry> sortList = criq.getOrderBy();
         CloneableList<Expression> groupBy = criq.getGroupBy();         
         CloneableList<SqlSource> unions = criq.getJoins();
         int distinct = criq.getDistinctOption();
         int top = criq.getTop();
         int tiedTop = criq.getTiedTop();
         int start = criq.getStart();  
         // uniquifyColumnNames edits the list in place, so setting it back stores the same list.
         uniquifyColumnNames(selectList, criq.getTable());
         criq.setColumns(selectList);
      }
      return q;
   }

   /**
    * Unlike runFrVisitor and the formula and column helpers, the query is read back from the
    * statement after NegationRewriter runs, so a replaced root is picked up.
    */
   private static TableSource applyOperationExpression(SelectClause q) throws Exception
   {
      NegationRewriter negationVistor = new NegationRewriter();
      Statement2 statement = new Statement2(q);
      negationVistor.process(statement);
      q = statement.getQuery();
      return (TableSource)q;
   }
   
   /**
    * Returns a copy of the chain starting at parent with joinBranch attached after its last
    * source, building new chain nodes instead of editing the old ones. Each source along the way
    * is rebuilt with the same fields and a rebuilt join term, and only the tail gains the new
    * term. Example: appending C with type LEFT and condition c to A JOIN B gives copies A JOIN B
    * LEFT JOIN C ON c.
    */
   private static SqlSource appendJoin(SqlSource parent, SqlSource joinBranch,
         JoinType jt, AbstractRowSource cond) throws Exception
   {
      SqlSource newRoot = null;
      if (parent.getJoin() != null)
      {
         JoinTerm jTerm  = parent.getJoin();
         SqlSource newJoinSrc = appendJoin(jTerm.getSource(), joinBranch, jt, cond);
         JoinTerm newJTerm = new JoinTerm(jTerm.getType(), newJoinSrc, 
               jTerm.getCondition(), jTerm.getUsing(), jTerm.getHint());
         newRoot = new SqlSource(parent.getCatalog(), parent.getSchema(), parent.getName(), 
               parent.getAlias(), newJTerm, parent.getNested(), parent.getSubQuery(), parent.getTableFunction(),parent.getOptions());
      }
      else
      {
         // The tail term uses the three-argument constructor, so it carries no USING list or hint.
         JoinTerm newJTerm = new JoinTerm(jt, joinBranch, cond);
         newRoot = new SqlSource(parent.getCatalog(), parent.getSchema(), parent.getName(), parent.getAlias(),
               newJTerm, parent.getNested(), parent.getSubQuery(), parent.getTableFunction(),parent.getOptions());
      }
      return newRoot;
   }
   
   /**
    * Moves the non-join parts of ON conditions into WHERE, then qualifies unqualified column
    * references with the root table's alias. It runs only when every join term is INNER and
    * QueryUtil.isSkippedJoin rejects the first join; in standard SQL, moving a predicate out of an
    * outer join's ON clause into WHERE changes which rows survive. Example: FROM a JOIN b ON a.id
    * = b.id AND b.x = 1 WHERE a.y = 2, if Rewriter.isJoinCondition rejects the whole ON condition
    * and accepts only a.id = b.id, ends with ON a.id = b.id and WHERE a.y = 2 AND b.x = 1.
    */
   private static TableSource criteriaInJoin(SelectClause q) throws Exception
   {
      if (q instanceof Criteria)
      {         
         Criteria criq = (Criteria)q;
         CloneableList<Column> selectList = criq.getColumns();
         AbstractRowSource having = criq.getHaving();
         AbstractRowSource whereCond = criq.getFilter();
         CloneableList<FromEntry> sortList = criq.getOrderBy();
         CloneableList<Expression> groupBy = criq.getGroupBy();
         SqlSource table = criq.getTable();         
         int distinct = criq.getDistinctOption();
         int top = criq.getTop();
         int tiedTop = criq.getTiedTop(); 
         int start = criq.getStart();
         CloneableList<JoinTerm> joinPath = criq.getJoinTerms();
         boolean isAllJoinInner = true; 
         // A query without join terms counts as all-inner.
         if (null != joinPath)
         {
            for (JoinTerm jn : joinPath)
            {
               if (JoinType.INNER != jn.getType())
               {
                  isAllJoinInner = false;
                  break;
               }
            }
         }
         if (!isAllJoinInner)
            return q;
         if (QueryUtil.isSkippedJoin(table.getJoin()))
            return q;
         // One-element arrays serve as in/out parameters: pushConditions leaves the rebuilt chain
         // in nestedJoin[0] and the combined WHERE in newCond[0].
         SqlSource[] nestedJoin = new SqlSource[1];
         nestedJoin[0] = table;
         AbstractRowSource[] newCond = new AbstractRowSource[1];
         newCond[0] = whereCond;
         pushConditions(nestedJoin, newCond);
         // The resolution context is a single bare source holding the root alias, so findJoinFor
         // binds every unqualified column to it while qualified columns are left alone; with root
         // alias a, an unqualified x becomes a.x.
         SqlSource newTable = new SqlSource(table.getAlias());
         CloneableList<SqlSource> joins = new CloneableList<SqlSource>();
         joins.add(newTable);
         resolveColumns(joins, selectList);
         CloneableList<FromEntry> newSortList = resolveSortKeys(sortList, joins);
         CloneableList<Expression> newGroupBy = resolveArgs(groupBy, joins);         
         AbstractRowSource newHaving = resolveCondition(joins, having);
         AbstractRowSource newWhere = resolveCondition(joins, newCond[0]);                  
         // The select list was edited in place by resolveColumns; the other clauses take the new
         // lists and conditions, and the table becomes the rebuilt chain.
         criq.setColumns(selectList);
         criq.setHaving(newHaving);
         criq.setFilter(newWhere);
         criq.setOrderBy(newSortList);
         criq.setGroupBy(newGroupBy,criq.getGroupByOption());
         criq.setTable(nestedJoin[0]);
      }
      return q;
   }
   
   /**
    * Converts each top-level FROM source that has a RIGHT join anywhere, including inside
    * parentheses, by first flattening its chain into left-nested pairs and then swapping RIGHT
    * joins into LEFT joins. Only a single Criteria is handled.
    */
   private static TableSource rightJoin(SelectClause q) throws Exception
   {
      if (q instanceof Criteria)
      {
         Criteria criq = (Criteria)q;
         CloneableList<Column> selectList = criq.getColumns();
         AbstractRowSource having = criq.getHaving();
         AbstractRowSource whereCond = criq.getFilter();
         CloneableList<FromEntry> sortList = criq.getOrderBy();
         CloneableList<Expression> groupBy = criq.getGroupBy();         
         int distinct = criq.getDistinctOption();
         int top = criq.getTop();
         int tiedTop = criq.getTiedTop(); 
         int start = criq.getStart();
         CloneableList<SqlSource> joins = criq.getJoins();
         boolean hasRightJoin = false;
         SqlSource join;         
         for (int i = 0; i < joins.size(); i++)
         {
            join = joins.get(i);
            if (hasRightJoin(join))
            {
               hasRightJoin = true;
               // Flattening first leaves each level with one join term whose branch has no join of
               // its own, which is the only shape rightToLeftJoin inspects.
               join = flattenJoinChain(join);
               join = rightToLeftJoin(join);
               // The list returned by getJoins is edited in place; setJoins then stores it back.
               joins.set(i, join);
            }
         }
         if (hasRightJoin)
         {
            criq.setJoins(joins);            
         }        
      }
      return q;
   }
  
   /**
    * Replaces parenthesized join sources with flat chains. A top-level source that is itself
    * parenthesized is flattened without asking QueryUtil.isFlattenable; then any source that
    * QueryUtil.containsNestedJoin still flags is flattened when isFlattenable allows it, and
    * otherwise the rule fails through throwUnsupported.
    */
   private static TableSource nestedJoin(SelectClause q) throws Exception
   {
      if (q instanceof Criteria)
      {  
         Criteria criq = (Criteria)q;
         CloneableList<Column> selectList = criq.getColumns();
         AbstractRowSource having = criq.getHaving();
         AbstractRowSource whereCond = criq.getFilter();
         CloneableList<FromEntry> sortList = criq.getOrderBy();
         CloneableList<Expression> groupBy = criq.getGroupBy();         
         int distinct = criq.getDistinctOption();
         int top = criq.getTop();
         int tiedTop = criq.getTiedTop(); 
         int start = criq.getStart();
         CloneableList<SqlSource> joins = criq.getJoins();
         SqlSource join;         
         boolean hasNestedJoin = false;
         for (int i = 0; i < joins.size(); i++)
         {
            join = joins.get(i);
            if (join.isNested())
            {
               hasNestedJoin = true;
               join = nestedJoinToInner(join);
               joins.set(i, join);
            }
            // This test sees the source produced by the branch above, so a source flattened there
            // is examined again.
            if (QueryUtil.containsNestedJoin(join))
            {
               hasNestedJoin = true;
               // throwUnsupported throws and ends the rule; entries already replaced in the joins
               // list stay replaced because the list is edited in place.
               if (QueryUtil.isFlattenable(join))
               {
                  join = nestedJoinToInner(join);
                  joins.set(i, join);                  
               }
               else
                  throwUnsupported(nestedJoinStep, q);
            }
         }         
         if (hasNestedJoin)
         {
            criq.setJoins(joins);
         }
      }
      return q;
   }
     
   /**
    * Turns a chain A j1 B j2 C into the left-nested form ((A j1 B) j2 C), in which each level has
    * one join term and the joined branch carries no join. Trace for A RIGHT JOIN B LEFT JOIN C:
    * res starts as A, the first pass appends B with RIGHT, the second pass finds res already
    * joined, wraps it and appends C with LEFT.
    */
   private static SqlSource flattenJoinChain(SqlSource join) throws Exception
   {
      SqlSource res = join;
      if (null == join || null == join.getJoin())
         return join;
      else
      {
         // The head becomes its inner chain when parenthesized, a subquery source with its alias,
         // or a plain table copy, in each case without the head's own join term.
         res = (join.isNested()) ? join.getNested() : 
	    (join.isSubQuery() ? new SqlSource(join.getSubQuery(), join.getAlias()) :
	       new SqlSource(join.getCatalog(), join.getSchema(), join.getName(), join.getAlias()));
         SqlSource newJoin = null;
         JoinTerm term = join.getJoin();
         do
         {
            SqlSource curSrc = term.getSource();
            // Each branch is copied without its join, so the next term is appended at the outer
            // level instead of staying inside the branch.
            newJoin = new SqlSource(curSrc.getCatalog(), curSrc.getSchema(), curSrc.getName(), 
                  curSrc.getAlias(), null, curSrc.getNested(), curSrc.getSubQuery(), curSrc.getTableFunction(),curSrc.getOptions());
            // Wrapping an already joined result in a new enclosing source before appending is what
            // makes the nesting left-deep.
            if (res.hasJoin())
               res = new SqlSource(null, res);               
            res = appendJoin(res, newJoin, term.getType(), term.getCondition());
            term = curSrc.getJoin();
         } 
         while (term != null);
      }      
      return res;
   }
   
   /**
    * Rewrites a parenthesized join as a flat chain. The base is the innermost source of the
    * parentheses, or a plain source copied without its join and nested parts. When
    * QueryUtil.isFlattenable accepts the source, the join terms are appended to the base, each
    * branch reduced to its innermost non-parenthesized source copied without joins; otherwise only
    * the first join term is appended, with its branch as it is.
    */
   private static SqlSource nestedJoinToInner(SqlSource join) throws Exception
   {
      SqlSource res;
      if (join.isNested())
      {         
         res = nestedJoinToInner(join.getNested());
      }
      else
         res = new SqlSource(join.getCatalog(), join.getSchema(), join.getName(), join.getAlias(),
               null, null, join.getSubQuery(), join.getTableFunction(), join.getOptions());
    
      if (QueryUtil.isFlattenable(join))
      { 
         CloneableList<JoinTerm> terms = new CloneableList<JoinTerm>();
         // The first term is listed before the ones Strings.collectJoinTerms gathers from its
         // branch, and appendJoin attaches them in list order.
         if (join.hasJoin())
         {
            terms.add(join.getJoin());
            Strings.collectJoinTerms(terms, join.getJoin().getSource());
         }
         for (int i = 0; i < terms.size(); i++)
         {
            JoinTerm term = terms.get(i);
            SqlSource curJ = term.getSource();
            // Parentheses around a branch are unwrapped down to the innermost source, which is
            // copied without a join, so only the term's type and condition link it into the new
            // chain.
            while (curJ.isNested())
               curJ = curJ.getNested();
            SqlSource newJoinSrc = new SqlSource(curJ.getCatalog(), curJ.getSchema(), curJ.getName(),
                  curJ.getAlias(), null, null, curJ.getSubQuery(), curJ.getTableFunction(),curJ.getOptions());            
            res = appendJoin(res, newJoinSrc, term.getType(), term.getCondition());
         }
      }
      else
      {
         JoinTerm term = join.getJoin();
         res = appendJoin(res, term.getSource(), term.getType(), term.getCondition());
      }
      
      return res;
   }
   
   /**
    * Swaps a RIGHT join at the head of a left-nested chain into a LEFT join with the sides
    * exchanged, after converting any parenthesized inner chain first. Example: A RIGHT JOIN B ON c
    * becomes B LEFT JOIN A ON c, and (A LEFT JOIN B) RIGHT JOIN C becomes C LEFT JOIN (A LEFT JOIN
    * B). Only the first join term is examined, which is why rightJoin flattens chains before
    * calling this.
    */
   private static SqlSource rightToLeftJoin(SqlSource join) throws Exception
   {
      SqlSource res = join;
      // A source with neither a join nor parentheses has nothing to swap and is returned as it is.
      if (null == join || !(join.hasJoin() || join.isNested()) )
         return join;
      if (join.isNested())
      {
         SqlSource subQuery = join.getNested();
         subQuery = rightToLeftJoin(subQuery);
         // The source is rebuilt only when the inner conversion produced a new object; otherwise
         // res remains the original.
         if (join.getNested() != subQuery)
            res = new SqlSource(join.getCatalog(), join.getSchema(), join.getName(), 
                  join.getAlias(), join.getJoin(), subQuery, join.getSubQuery(), join.getTableFunction(),join.getOptions());
      }
      if (res.getJoin() != null)
      {  
         JoinTerm term = res.getJoin();
         if (JoinType.RIGHT == term.getType())
         {
            SqlSource newLeft;
            newLeft = term.getSource();
            // A parenthesized right side is converted on its own before it moves to the left.
            if (newLeft.isNested())
            {
              newLeft = rightToLeftJoin(newLeft);
            }                     
            SqlSource rewiredJoin;
            // The old left side becomes the joined branch: parentheses are kept by wrapping the
            // inner chain again, a subquery keeps its name and alias, a table function is rebuilt
            // from the function alone, and a plain table is copied without its join.
            if (res.isNested())
            {
               SqlSource oldSubQuery = res.getNested(); 
               rewiredJoin = new SqlSource(null, oldSubQuery);
            }
            else if (res.isSubQuery())
            {
               rewiredJoin = new SqlSource(res.getSubQuery(), res.getName(), res.getAlias());
            }
            else 
               if (res.isTableFunction())
               {
                  rewiredJoin = new SqlSource(res.getTableFunction());
               }
            else
               rewiredJoin = new SqlSource(res.getCatalog(), res.getSchema(), res.getName(), 
                  res.getAlias(), null, res.getNested(), res.getSubQuery(), res.getTableFunction(),res.getOptions());
            // The new LEFT term keeps the original condition, USING list and hint.
            JoinTerm newJoinTerm = new JoinTerm(JoinType.LEFT, rewiredJoin, 
                  term.getCondition(), term.getUsing(), term.getHint());            
            // The new head copies the old branch but takes the new join term in place of the
            // branch's own, which is why branches must carry no join when this runs;
            // flattenJoinChain sees to that.
            res = new SqlSource(newLeft.getCatalog(), newLeft.getSchema(), newLeft.getName(), 
                  newLeft.getAlias(), newJoinTerm, newLeft.getNested(), newLeft.getSubQuery(), newLeft.getTableFunction(),newLeft.getOptions());              
         }            
      }  
      return res;
   }
   
   /**
    * Reports whether a RIGHT join appears in the source's parenthesized inner chain or at any term
    * along its join chain, checking each branch recursively. Example: A LEFT JOIN (B RIGHT JOIN C)
    * yields true through the branch's nested chain.
    */
   private static boolean hasRightJoin(SqlSource child)
   {
      boolean res = false;
      if (null == child || !(child.hasJoin() || child.isNested()))
         return res;      
      if (child.isNested())
      {
         SqlSource subQuery = child.getNested();
         res = hasRightJoin(subQuery);
      }
      // The join term is checked only when the nested part found nothing.
      if (!res && child.hasJoin())
      {  
         JoinTerm term = child.getJoin();
         JoinType jt = term.getType();         
         if (JoinType.RIGHT == jt)
            res = true;
         else
         {
            SqlSource newLeft = term.getSource();
            res = hasRightJoin(newLeft);            
         }
      }
      return res;
   }
   
   /**
    * Returns true when a subquery source appears anywhere under this source: the source itself,
    * inside its parentheses, or any branch along its join chain, searched recursively. Plain
    * tables and parenthesized joins of plain tables yield false.
    */
   private static boolean hasNestedJoin(SqlSource child) throws Exception
   {
      boolean res = false;
      if (null == child)
         return res;
      if (child.getSubQuery() != null)
         res = true;
      else if (child.getNested() != null)
         res = hasNestedJoin(child.getNested());
      if (!res) 
      {
         // The loop follows this source's own chain, while each recursive call also searches that
         // branch's parentheses and chain.
         JoinTerm term = child.getJoin();
         while (term != null)
         {
            SqlSource curSrc = term.getSource();           
            if (hasNestedJoin(curSrc))
            {
               res = true;
               break;
            }
            term = curSrc.getJoin();
         }
      }
      return res;
   }
   
   /**
    * True as soon as one source in the list contains a subquery by hasNestedJoin's test; an empty
    * list gives false.
    */
   private static boolean hasNestedJoinIn(CloneableList<SqlSource> joins) throws Exception
   {
      boolean res = false;
      for (SqlSource sq : joins)
      {
         if (hasNestedJoin(sq))
         {
            res = true;
            break;
         }
      }
      return res;
   }
   
   /**
    * Rebinds each select column through resolveQualifiedColumn, replacing only entries that came
    * back as new objects; the list is edited in place and the same list is returned.
    */
   private static CloneableList<Column> resolveSelectList(CloneableList<Column> selectList,
      CloneableList<SqlSource> joins) throws Exception
   {
      CloneableList<Column> res = selectList;
      for (int i = 0; i < selectList.size(); i++)
      {
         Column col = selectList.get(i);
         Column newCol = resolveQualifiedColumn(col, joins);
         if (newCol != col)
            selectList.set(i, newCol);
      }
      return res;
   }
  
   /**
    * Same in-place pattern as resolveSelectList for group-by expressions; non-column expressions
    * are kept.
    */
   private static CloneableList<Expression> resolveArgList(CloneableList<Expression> args,
      CloneableList<SqlSource> joins) throws Exception
   {
      CloneableList<Expression> res = args;
      for (int i = 0; i < args.size(); i++)
      {
         Expression expr = args.get(i);         
         if (expr instanceof Column)
         {
            Column newCol = resolveQualifiedColumn((Column)expr, joins);
            if (newCol != expr)
               args.set(i, newCol);
         }
      }
      return res;
   }

   // Sort keys that refer to a select alias are left as they are.
   private static CloneableList<FromEntry> resolveOrderBy(CloneableList<Column> selectList,
      CloneableList<FromEntry> sortKeys, CloneableList<SqlSource> joins) throws Exception
   {
      // A select alias matches a sort key's name ignoring case. Every other column key is replaced
      // by a new FromEntry keeping direction, null ordering and collation, even when the column
      // did not change.
      CloneableList<FromEntry> res = sortKeys;
      for (int i = 0; i < sortKeys.size(); i++)
      {
         FromEntry entry = sortKeys.get(i);
         if (entry.getExpression() instanceof Column)
         {
            Column col = (Column)entry.getExpression();
            boolean isAlias = false;
            for (Column selCol : selectList)
            {
               if (selCol.hasAlias() && ConfigUtil.equalsIgnoreCase(selCol.getAlias(), col.getName()))
               {
                  isAlias = true;
                  break;
               }
            }
            if (!isAlias)
            {
               Column newCol = resolveQualifiedColumn(col, joins);
               sortKeys.set(i, new FromEntry(newCol, entry.getDirection(), entry.getNullOrder(), entry.getCollation()));
            }
         }
      }
      return res;
   }
 
   /**
    * Builds a new list in which only unqualified column keys are rebound through resolveColumnRef;
    * qualified columns and other expressions keep their original FromEntry. Unlike resolveOrderBy,
    * select aliases are not checked here.
    */
   private static CloneableList<FromEntry> resolveSortKeys(CloneableList<FromEntry> sortKeys, 
      CloneableList<SqlSource> joins) throws Exception
   {
      CloneableList<FromEntry> res = new CloneableList<FromEntry>();
      for (FromEntry entry : sortKeys)
      {
         if (entry.getExpression() instanceof Column)
         {
            Column col = (Column)entry.getExpression();
            if (null == col.getTable())
            {
               Column newCol = resolveColumnRef(joins, col);
               FromEntry newEntry = new FromEntry(newCol, entry.getDirection(), entry.getNullOrder(), entry.getCollation());
               res.add(newEntry);
            }
            else
               res.add(entry);
         }
         else
            res.add(entry);
      }
      return res;
   }
   
   /**
    * Builds a new group-by list, rebinding only unqualified columns through resolveColumnRef and
    * copying everything else as it is.
    */
   private static CloneableList<Expression> resolveArgs(CloneableList<Expression> args, 
      CloneableList<SqlSource> joins) throws Exception
   {
      CloneableList<Expression> res = new CloneableList<Expression>();
      for (Expression expr : args)
      {
         if (expr instanceof Column)
         {
            Column col = (Column)expr;
            if (null == col.getTable())
            {
               res.add(resolveColumnRef(joins, col));
            }
            else
               res.add(expr);
         }
         else
            res.add(expr);
      }
      return res;
   }
   
   // Moves the parts of each ON condition that are not join conditions into newCond[0].
   private static void pushConditions(SqlSource[] nestedJoin, 
         AbstractRowSource[] newCond) throws Exception
   {
      SqlSource rootNode = nestedJoin[0];
      SqlSource newNestedJoin = nestedJoin[0];
      // curCond keeps the original WHERE while newCond[0] is reset, so the split starts with
      // nothing collected; the WHERE is put back in front at the end.
      AbstractRowSource curCond = newCond[0];
      newCond[0] = null;
      
      Vector<SqlSource> newNestedJoins = new Vector<SqlSource>();
      SqlSource lastJoin = rootNode;
      // First pass: walk the chain from the root, split each ON condition that
      // Rewriter.isJoinCondition rejects, and record a copy of each level holding its possibly
      // rebuilt term; those copies still point to the old next level.
      for (JoinTerm curTerm = lastJoin.getJoin(); curTerm != null;)
      {
         AbstractRowSource eCond = curTerm.getCondition();
         if (!(Rewriter.isJoinCondition(eCond)))
         {           
            AbstractRowSource[] temp = new AbstractRowSource[1];
            temp[0] = eCond;
            AbstractRowSource[] secondCond = new AbstractRowSource[1];
            secondCond[0] = newCond[0];
            splitCondition(temp, secondCond);
            newCond[0] = secondCond[0];
            eCond = temp[0];
            curTerm = new JoinTerm(curTerm.getType(), curTerm.getSource(), eCond, curTerm.getUsing(), curTerm.getHint());
         }        
         newNestedJoins.add(new SqlSource(lastJoin.getCatalog(), lastJoin.getSchema(), 
               lastJoin.getName(), lastJoin.getAlias(), curTerm, lastJoin.getNested(), 
               lastJoin.getSubQuery(), lastJoin.getTableFunction(),lastJoin.getOptions()));         
         // Advancing through curTerm.getSource reads the old branch, whose join term leads to the
         // next level.
         lastJoin = curTerm.getSource();            
         curTerm = lastJoin.getJoin();   
      }
      
      // Second pass: rebuild from the tail back to the root, giving each recorded level a new term
      // whose branch is the rebuilt next level. With no join terms the list is empty and the root
      // is kept.
      if (newNestedJoins.size() > 0)
      {
         newNestedJoin = newNestedJoins.get(newNestedJoins.size() - 1);
         for (int i = newNestedJoins.size() - 1; i >= 1; i--)
         {
            SqlSource curJoin = newNestedJoin;
            SqlSource prevJoin = newNestedJoins.get(i - 1);            
            JoinTerm oldJoinTerm = prevJoin.getJoin();
            JoinTerm newJoinTerm = new JoinTerm(oldJoinTerm.getType(), curJoin, oldJoinTerm.getCondition(),
                  oldJoinTerm.getUsing(), oldJoinTerm.getHint());
            newNestedJoin = new SqlSource(prevJoin.getCatalog(), 
                  prevJoin.getSchema(), prevJoin.getName(), prevJoin.getAlias(), newJoinTerm, prevJoin.getNested(), 
                  prevJoin.getSubQuery(), prevJoin.getTableFunction(),prevJoin.getOptions());          
         }
      }
      nestedJoin[0] = newNestedJoin;   
      // Example: original WHERE w and collected predicate p give w AND p; with no original WHERE
      // the result is p alone, with nothing collected it is w, and with neither it is null.
      if (curCond != null)
      {
         if (newCond[0] != null)
            newCond[0] = new BinaryFilter(curCond, LogicalOperator.And, newCond[0]);
         else
            newCond[0] = curCond;
      }
   }
   
   // Leaves the join conditions in curCond[0] and adds the other column filters to newInnerCond[0].
   private static void splitCondition(AbstractRowSource[] curCond, 
         AbstractRowSource[] newInnerCond) throws Exception
   {
      AbstractRowSource newCond = curCond[0];
      AbstractRowSource newInnerAndCond = newInnerCond[0];
      AbstractRowSource newInnerCondRef = newInnerCond[0];
      
      // Only AND filters are split; for any other operator both sides are kept, so an OR condition
      // stays in the ON clause as a whole.
      if (curCond[0] instanceof BinaryFilter)
      {
         BinaryFilter andWrapper = (BinaryFilter)curCond[0];
         boolean isAnd = LogicalOperator.And.equals(andWrapper.getOperator());
         AbstractRowSource lExpr = (AbstractRowSource)andWrapper.getLeft();
         boolean lChanged = false;
         AbstractRowSource[] eCond = new AbstractRowSource[1];
         eCond[0] = lExpr;
         // A side that Rewriter.isJoinCondition accepts is kept as it is; only rejected sides are
         // split further.
         if (isAnd && !(Rewriter.isJoinCondition(lExpr)))
         {
            lChanged = true;           
            // The recursive call adds the moved parts to newInnerCond[0] and leaves what stays in
            // eCond[0], which becomes null when everything moved.
            splitCondition(eCond, newInnerCond);
         }
         AbstractRowSource rExpr = (AbstractRowSource)andWrapper.getRight();
         AbstractRowSource[] rCond = new AbstractRowSource[1];
         boolean rChanged = false;
         rCond[0] = rExpr;
         if (isAnd && !(Rewriter.isJoinCondition(rExpr)))
         {
            rChanged = true;
            splitCondition(rCond, newInnerCond);
         }
         
         // The filter is rebuilt from whatever remains: both sides, one side, or nothing when
         // every part moved; newInnerAndCond is re-read because the recursive calls updated the
         // array.
         if (lChanged || rChanged)
         {
            if (null != eCond[0] && null != rCond[0])
            {
               newCond = new BinaryFilter(eCond[0], 
                     andWrapper.getOperator(), rCond[0]);
               newInnerAndCond = newInnerCond[0];
            }
            else if (null != eCond[0])
            {
               newCond = eCond[0];
               newInnerAndCond = newInnerCond[0];
            }
            else if (null != rCond[0])
            {
               newCond = rCond[0];
               newInnerAndCond = newInnerCond[0];
            }
            else
            {
               newCond = null;
               newInnerAndCond = newInnerCond[0];
            }
         }
      }
      else if (curCond[0] instanceof ColumnFilter)
      {
         ColumnFilter cond = (ColumnFilter)curCond[0];
         // A single column filter that is not a join condition moves whole: it is ANDed after what
         // was already collected and removed from the ON condition. Example: with p collected, b.x
         // = 1 leaves the ON condition null and the collected filter p AND b.x = 1.
         if (!(Rewriter.isJoinCondition(cond)))
         {
            newCond = null;
            if (newInnerCondRef != null)
               newInnerAndCond = new BinaryFilter(newInnerCondRef, 
                     LogicalOperator.And, cond);
            else
               newInnerAndCond = cond;            
         }
      }
      // Condition types other than these two fall through and stay where they are, unchanged.
      curCond[0] = newCond;
      newInnerCond[0] = newInnerAndCond;      
   }
   
   /**
    * For a single query, binds column references to the sources QueryUtil.getSources returns for
    * it; for a CompositeNode, both children are processed independently, each with its own
    * sources.
    */
   private static TableSource resolveTableAliases(SelectClause q) throws Exception
   {
      if (q instanceof Criteria)
      {   
         CloneableList<SqlSource> joins = QueryUtil.getSources(q);
         resolveAliasesIn((Criteria)q, joins);
      }
      else if (q instanceof CompositeNode)
      {
         SelectClause lNode = ((CompositeNode)q).getLeft();
         SelectClause rNode = ((CompositeNode)q).getRight();
         resolveTableAliases(lNode);
         resolveTableAliases(rNode);
      }
      return q;
   }
	   
   /**
    * Rebinds qualified references in the select list, WHERE, HAVING, GROUP BY and ORDER BY to the
    * matching sources, then walks each FROM source so subqueries, parenthesized joins and ON
    * conditions are handled too. The select and group-by lists are edited in place; conditions and
    * join chains are rebuilt.
    */
   private static void resolveAliasesIn(Criteria crit, CloneableList<SqlSource> joins)
         throws Exception
   {     
      CloneableList<Column> selectList = crit.getColumns();
      AbstractRowSource having = crit.getHaving();
      AbstractRowSource whereCond = crit.getFilter();
      CloneableList<FromEntry> sortList = crit.getOrderBy();
      CloneableList<Expression> groupBy = crit.getGroupBy();
      CloneableList<SqlSource> unions = crit.getJoins();
      CloneableList<Column> newSelectList = resolveSelectList(selectList, joins);
      AbstractRowSource newWhere = resolveConditionIn(whereCond, joins);
      AbstractRowSource newHaving = resolveConditionIn(having, joins);
      CloneableList<Expression> newGroupBy = resolveArgList(groupBy, joins);
      // ORDER BY is resolved against the already rebound select list, whose aliases decide which
      // sort keys are left alone.
      CloneableList<FromEntry> newSortList = resolveOrderBy(newSelectList, sortList, joins);
             
      // Each FROM source is replaced by its rebuilt chain in the same list, which is then stored
      // back.
      for (int i = 0; i < unions.size(); i++)
      {
         SqlSource oldJoin = unions.get(i);
         SqlSource newJoin = resolveAliasJoin(oldJoin, joins);
         unions.set(i, newJoin);
      }      
      crit.setColumns(newSelectList);
      crit.setFilter(newWhere);
      crit.setHaving(newHaving);
      crit.setJoins(unions);
      crit.setGroupBy(newGroupBy,crit.getGroupByOption());
      crit.setOrderBy(newSortList);
   }
   
   /**
    * Rebinds one FROM source: a subquery is resolved against its own sources, a parenthesized join
    * is resolved through a temporary Criteria and rebuilt around the result, and each ON condition
    * along the chain is resolved against the outer query's sources passed in outterChilds.
    */
   private static SqlSource resolveAliasJoin(SqlSource join, CloneableList<SqlSource> outterChilds)
         throws Exception
   {
      if (join.isSubQuery())
      {
         SelectClause subQ = join.getSubQuery();
         resolveTableAliases(subQ);
      }
      else if (join.isNested())
      {
         Criteria dupCrit = new Criteria(null);         
         dupCrit.setTable(join.getNested());
         resolveTableAliases(dupCrit);
         join = new SqlSource(join.getCatalog(), join.getSchema(), join.getName(), join.getAlias(),
               join.getJoin(), dupCrit.getTable(), join.getSubQuery(), join.getTableFunction());
      }
      if (join.hasJoin())
      {
         JoinTerm term = join.getJoin();
         // Recursing on the branch handles the rest of the chain, since each branch holds the next
         // join term.
         SqlSource curJ = resolveAliasJoin(term.getSource(), outterChilds);
         AbstractRowSource newCond = resolveConditionIn(term.getCondition(), outterChilds);
         JoinTerm newTerm = new JoinTerm(term.getType(), curJ, newCond, 
               term.getUsing(), term.getHint());
         join = new SqlSource(join.getCatalog(), join.getSchema(), join.getName(), join.getAlias(), 
               newTerm, join.getNested(), join.getSubQuery(), join.getTableFunction(), join.getOptions());
      }
      return join;
   }
   
   /**
    * Gathers into nestedJoins the subquery sources and parenthesized sources under a source that
    * contains a subquery, as hasNestedJoin judges; a parenthesized source whose alias begins with
    * NESTED_JOIN, as ConfigUtil.startsWith decides, is searched instead of collected, so its inner
    * subqueries are gathered one by one. A source without any subquery adds nothing.
    */
   private static void collectNestedJoins(SqlSource join, CloneableList<SqlSource> nestedJoins) throws Exception
   {
       if (null == join)
         return;
      if (hasNestedJoin(join))
      {
         if (join.isSubQuery())
            nestedJoins.add(join);         
         else if (join.isNested())
         {
            if (!ConfigUtil.startsWith(join.getAlias(), "NESTED_JOIN", true))               
            {
               nestedJoins.add(join);
               
            }
            else
               collectNestedJoins(join.getNested(), nestedJoins);
         }
       
         // Walks this source's join terms; the loop ends at the first branch without a join, and
         // plain table branches add nothing.
         if (join.hasJoin())
         {
            JoinTerm term = join.getJoin();
            while (true)
            {
              SqlSource curJ = term.getSource();              
               if (curJ.isSubQuery())
               {   
                  nestedJoins.add(curJ);
               }
               if (curJ.isNested())
               {
                  
                  if (!ConfigUtil.startsWith(curJ.getAlias(), "NESTED_JOIN", true))                   
                     nestedJoins.add(curJ);                  
                  else
                     collectNestedJoins(curJ.getNested(), nestedJoins);
               }
               term = curJ.getJoin();
               if (!curJ.hasJoin())
                  break;
            }
         }         
      }      
   }   

   /**
    * Finds the source in joins that a column belongs to: by table alias for a qualified column;
    * for an unqualified one, by a subquery in which QueryUtil.findColumn locates it, or by the
    * only source when the list holds exactly one non-subquery source. The first match ends the
    * search.
    */
   private static SqlSource findJoinFor(Column col, CloneableList<SqlSource> joins) throws Exception
   {
      SqlSource res = null;
      SqlSource curSrc, innerJoin;
      boolean found;
      String name = null;
      if (col.getTable() != null)
         name = col.getTable().getAlias();
      for (int i = 0; i < joins.size(); i++)
      {
         found = false;
         innerJoin = null;
         curSrc = joins.get(i);
         if (curSrc.isSubQuery())
         {
            // Subquery sources are tried by alias first, then by content, so for an unqualified
            // column the first subquery exposing that name wins.
            if (ConfigUtil.isEqual(curSrc.getAlias(), name))
            {
               found = true;
               innerJoin = curSrc;
            }
            else if (null == name && QueryUtil.findColumn(col, curSrc) != null)
            {
               found = true;
               innerJoin = curSrc;
            }
         }
         else
         {
            if (ConfigUtil.isEqual(curSrc.getAlias(), name))
            {
               innerJoin = curSrc;
               found = true;
            }
            else if (1 == joins.size() && null == col.getTable())
            {
               res = curSrc;
               found = true;
            }            
         }
         // An alias match returns a fresh copy of a plain table (catalog, schema, name and alias
         // only) or the subquery source itself; a parenthesized or joined source yields null, so
         // callers leave the column unchanged. The single-source case returns that source object
         // directly.
         if (found)
         {
            if (null == res)
            {
               if (isEmptyJoin(innerJoin))
                  res = new SqlSource(innerJoin.getCatalog(), 
                        innerJoin.getSchema(), innerJoin.getName(), innerJoin.getAlias());
               else if (innerJoin.isSubQuery())
                  res = innerJoin;
            }
            break;
         }
      }
      return res;
   }
   
   /**
    * Resolves column references in a query whose FROM contains subqueries, doing the same inside
    * every subquery and parenthesized branch, and for a wrapped query then runs ColumnResolver;
    * composite nodes are handled child by child.
    */
   private static TableSource applyRulesToQuery(SelectClause lq, Request req) throws Exception
   {
      if (lq instanceof CompositeNode)
      {
         applyRulesToQuery(((CompositeNode)lq).getLeft(), req);
         applyRulesToQuery(((CompositeNode)lq).getRight(), req);
         return lq;
      }
      else
      {
         Criteria crit = (Criteria)lq;
         CloneableList<Column> selectList = crit.getColumns();
         AbstractRowSource having = crit.getHaving();
         AbstractRowSource whereCond = crit.getFilter();
         CloneableList<FromEntry> sortList = crit.getOrderBy();
         CloneableList<Expression> groupBy = crit.getGroupBy();            
         CloneableList<SqlSource> joins = crit.getJoins();
         if (hasNestedJoinIn(joins))
         {
            SqlSource rootJoin = crit.getTable();
            CloneableList<SqlSource> nestedJoins = new CloneableList<SqlSource>();
            for (SqlSource join : joins)
            {
               collectNestedJoins(join, nestedJoins);
            }            
            // In a wrapped, expandable query the first unqualified wildcard is removed and one
            // qualified wildcard per source from QueryUtil.getSources is appended at the end of
            // the list, before references are bound against the collected sources.
            if (lq.isWildcardExpandable() && lq.isWrapped())
            {
               Column wcard = null;
               for (int i = 0; i < selectList.size(); i++)
               {
                  Column curCol = selectList.get(i);
                  if (curCol instanceof WildcardColumn && null == curCol.getTable())
                  {
                     wcard = curCol;
                     break;
                  }
               }
               if (null != wcard)
               {
                  selectList.remove(wcard);
                  CloneableList<SqlSource> sList = QueryUtil.getSources(lq);
                  for (SqlSource cc : sList)
                  {
                     WildcardColumn newWcard = new WildcardColumn(new SqlSource(cc.getAlias()));
                     selectList.add(newWcard);
                  }
               }
            }
            // References are bound against the collected subquery and parenthesized sources, not
            // against plain tables.
            resolveColumns(nestedJoins, selectList);

            if (rootJoin.isSubQuery())
               applyRulesToQuery(rootJoin.getSubQuery(), req);
            JoinTerm term = rootJoin.getJoin();
            // The root is copied without its join, and each branch is appended back with its
            // condition resolved, giving a rebuilt chain that replaces the first source in joins.
            SqlSource newJoin = new SqlSource(rootJoin.getCatalog(), rootJoin.getSchema(), rootJoin.getName(), rootJoin.getAlias(),
                  null, rootJoin.getNested(), rootJoin.getSubQuery(), rootJoin.getTableFunction(),rootJoin.getOptions());
            while (term != null)
            {
               SqlSource curSrc = term.getSource();
               if (curSrc.isSubQuery())
               {
                  applyRulesToQuery(curSrc.getSubQuery(), req);
               }
               // A parenthesized branch is processed through a temporary Criteria with an empty
               // select list; when that changed its table, the branch is rebuilt around the new
               // inner chain, dropping the join term when it points at the old inner chain itself.
               if (curSrc.isNested())
               {
                  Criteria dupCrit = new Criteria(null);
                  dupCrit.setColumns(new CloneableList<Column>());                  
                  dupCrit.setTable(curSrc.getNested());
                  applyRulesToQuery(dupCrit, req);
                  if (dupCrit.getTable() != curSrc.getNested())
                  {
                     JoinTerm jt = curSrc.getJoin();
                     if (jt != null && jt.getSource() == curSrc.getNested())
                        jt = null;
                     curSrc = new SqlSource(null, null, curSrc.getName(),
                           curSrc.getAlias(), jt, dupCrit.getTable(), null, null,curSrc.getOptions());
                  }
               }
               AbstractRowSource fCond = resolveCondition(nestedJoins, term.getCondition());
               newJoin = appendJoin(
                     newJoin, new SqlSource(curSrc.getCatalog(), curSrc.getSchema(), curSrc.getName(), curSrc.getAlias(), null, curSrc.getNested(),
                           curSrc.getSubQuery(), curSrc.getTableFunction(),curSrc.getOptions()), term.getType(), fCond);
               // Continues from the join term of the branch as possibly rebuilt above.
               term = curSrc.getJoin();
            }
            joins.set(0, newJoin);
            CloneableList<FromEntry> newSortKeys = resolveSortKeys(sortList, nestedJoins);   
            CloneableList<Expression> newgroupBy = resolveArgs(groupBy, nestedJoins);   
            AbstractRowSource newHaving = resolveCondition(nestedJoins, having);
            AbstractRowSource newWhere = resolveCondition(nestedJoins, whereCond);
            crit.setColumns(selectList);
            crit.setHaving(newHaving);
            crit.setOrderBy(newSortKeys);
            crit.setGroupBy(newgroupBy,crit.getGroupByOption());
            crit.setJoins(joins);
            crit.setFilter(newWhere);
         }
         if (crit.isWrapped())
         {
            ColumnResolver cvisitor = new ColumnResolver(crit, req);
            cvisitor.process(new Statement2(crit));
            // When the resolver has recorded an error, it is thrown from here.
            Exception e = cvisitor.getError();
            if (null != e)
               throw e;
         }
         return crit;
      }
   }
   
   /**
    * Rebinds each select column through resolveColumnRef in place; only entries that come back as
    * new objects are replaced.
    */
   private static void resolveColumns(CloneableList<SqlSource> joins, CloneableList<Column> outerSelect)
         throws Exception
   {
      for (int i = 0; i < outerSelect.size(); i++)
      {
         Column col = outerSelect.get(i);
         Column newCol = resolveColumnRef(joins, col);
         if (newCol != col)
            outerSelect.set(i, newCol);
      }
   }
   
   /**
    * Builds a copy of a condition tree with unqualified column references bound through
    * resolveColumnRef. A null condition, an EXISTS condition and other types come back unchanged;
    * a LIKE expression is cast to Column, so any other expression there fails the cast.
    */
   private static AbstractRowSource resolveCondition(CloneableList<SqlSource> joins,
      AbstractRowSource cond) throws Exception
   {
      AbstractRowSource res = cond;
      if (cond instanceof LikeCondition)
      {
         LikeCondition rowSrc = (LikeCondition)cond;
         Column col = resolveColumnRef(joins, (Column)rowSrc.getExpression());
         res = new LikeCondition(col, rowSrc.getPattern(), rowSrc.getEscape(), rowSrc.getOperator());
      }
      else if (cond instanceof ExistsCondition)
      {
         ExistsCondition rowSrc = (ExistsCondition)cond;         
      }
      else if (cond instanceof WrapperFilter)
      {
         WrapperFilter wc = (WrapperFilter)cond;
         wc = new WrapperFilter(resolveCondition(joins, (AbstractRowSource)wc.getOperand()));
         res = wc;
      }
      else if (cond instanceof BinaryFilter)
      {
         BinaryFilter andCE = (BinaryFilter)cond;
         Expression left = andCE.getLeft();
         Expression right = andCE.getRight();
         if (left instanceof AbstractRowSource)
            left = resolveCondition(joins, (AbstractRowSource)left);
         if (right instanceof AbstractRowSource)
            right = resolveCondition(joins, (AbstractRowSource)right);
         res = new BinaryFilter(left, andCE.getOperator(), right);
      }
      else if (cond instanceof ColumnFilter)
      {
         ColumnFilter col = (ColumnFilter)cond;
         Expression left = col.getExpression();
         Expression right = col.getRightExpression();
         if (left instanceof Column && ((Column)left).getTable() == null)
            left = resolveColumnRef(joins, (Column)left);
         if (right instanceof Column && ((Column)right).getTable() == null)
            right = resolveColumnRef(joins, (Column)right);
         res = new ColumnFilter(left, col.getOperator(), col.getModifier(), right);
      }
      return res;
   }
   
   /**
    * Binds an unqualified named column or wildcard to the source findJoinFor picks, keeping any
    * alias; qualified columns and those with no matching source are returned as they are. Example:
    * an unqualified wildcard with a single table source a becomes a wildcard on a.
    */
   private static Column resolveColumnRef(CloneableList<SqlSource> joins, Column col) throws Exception
   {
      Column res = col;
      if (col instanceof NamedColumn)
      {
         if (null == col.getTable())
         {
            SqlSource join = findJoinFor(col, joins);
            if (null != join)
            {
               if (col instanceof WildcardColumn)
               {
                  res = new WildcardColumn(join);
               }
               else
               {
                  NamedColumn namedCol = (NamedColumn)col;
                  if (namedCol.hasAlias())
                  {
                     res = new NamedColumn(join, namedCol.getName(), namedCol.getAlias());
                  }
                  else
                     res = new NamedColumn(join, namedCol.getName());
               }
            }
         }
      }
      else if (col instanceof FunctionCall2)
      {
         FunctionCall2 func = (FunctionCall2)col;         
         for (int i = 0; i < func.getArguments().size(); i++)
         {
            Expression farg = func.getArguments().get(i);
            if (farg instanceof Column)
            {
               Column declared = (Column)farg;
               Column resolved = resolveColumnRef(joins, declared);
               // Function arguments are replaced in the function's own argument list, even when
               // they resolve to themselves, so the same function object is returned with changed
               // arguments.
               func.getArguments().set(i, resolved);
            }
            else if (farg instanceof AbstractRowSource)
            {
               AbstractRowSource rowSrcfarg = (AbstractRowSource)farg;
               AbstractRowSource nfarg = resolveCondition(joins, rowSrcfarg);
               func.getArguments().set(i, nfarg);               
            }
         }         
      }
      else if (col instanceof ColumnExpression)
      {
         ColumnExpression ce = (ColumnExpression)col;
         BinaryExpr be = (BinaryExpr)ce.getExpression();
         Expression left = be.getLeft();
         Expression right = be.getRight();
         if (left instanceof Column)
            left = resolveColumnRef(joins, (Column)left);
         if (right instanceof Column)
            right = resolveColumnRef(joins, (Column)right);         
         res = new ColumnExpression(ce.getAlias(), new BinaryExpr(be.getOperator(), left, right));
      }
      return res;
   }
   
   /**
    * Works like resolveCondition but rebinds qualified columns through resolveQualifiedColumn and
    * keeps the options of column filters; null and EXISTS conditions pass through, and LIKE is
    * rebuilt only when its expression is a column.
    */
   private static AbstractRowSource resolveConditionIn(AbstractRowSource cond,
      CloneableList<SqlSource> joins) throws Exception
   {
      AbstractRowSource res = cond;
      if (cond instanceof BinaryFilter)
      {
         BinaryFilter andCond = (BinaryFilter)cond;
         Expression left = andCond.getLeft();
         Expression right = andCond.getRight();

         if (left instanceof AbstractRowSource)
            left = resolveConditionIn((AbstractRowSource)left, joins);
         if (right instanceof AbstractRowSource)
            right = resolveConditionIn((AbstractRowSource)right, joins);
         res = new BinaryFilter(left, andCond.getOperator(), right);
      }
      else if (cond instanceof ExistsCondition)
      {
        ExistsCondition exists = (ExistsCondition)cond;
      }
      else if (cond instanceof WrapperFilter)
      {
         WrapperFilter wcond = (WrapperFilter)cond;
         if (wcond.getOperand() instanceof AbstractRowSource)
         {
            AbstractRowSource subQ = (AbstractRowSource)wcond.getOperand();
            subQ = resolveConditionIn(subQ, joins);
            res = new WrapperFilter(subQ);
         }
      }
      else if (cond instanceof LikeCondition)
      {
        LikeCondition rowSrc = (LikeCondition)cond;
        Expression farg = rowSrc.getExpression();
        if (farg instanceof Column)
        {
          Column col = (Column)farg;
          col = resolveQualifiedColumn(col, joins);
          res = new LikeCondition(col, rowSrc.getPattern(), rowSrc.getEscape(), rowSrc.getOperator());
        }         
      }
      else if (cond instanceof ColumnFilter)
      {
         ColumnFilter col = (ColumnFilter)cond;
         Expression left = col.getExpression();
         Expression right = col.getRightExpression();
         if (left instanceof Column)
            left = resolveQualifiedColumn((Column)left, joins);
         if (right instanceof Column)
            right = resolveQualifiedColumn((Column)right, joins);
         res = new ColumnFilter(left, col.getOperator(), col.getModifier(), right, col.getOptions());         
      }
      return res;
   }
   
   /**
    * Resolves column references inside a condition against a select list through resolveColumn,
    * which is how function arguments that are conditions get resolved. LIKE and EXISTS conditions
    * are returned untouched.
    */
   private static AbstractRowSource resolveConditionRefs(AbstractRowSource cond, CloneableList<Column> parentOutput) throws Exception
   {
      AbstractRowSource res = cond;
      if (cond instanceof BinaryFilter)
      {
         BinaryFilter andCond = (BinaryFilter)cond;
         Expression left = andCond.getLeft();
         Expression right = andCond.getRight();
         if (left instanceof AbstractRowSource)
            left = resolveConditionRefs((AbstractRowSource)left, parentOutput);
         if (right instanceof AbstractRowSource)
            right = resolveConditionRefs((AbstractRowSource)right, parentOutput);
         res = new BinaryFilter(left, andCond.getOperator(), right);
      }
      else if (cond instanceof ExistsCondition)
      {
         ExistsCondition exists = (ExistsCondition)cond;         
      }
      else if (cond instanceof WrapperFilter)
      {
         WrapperFilter wcond = (WrapperFilter)cond;
         Expression sq = wcond.getOperand();
         if (sq instanceof AbstractRowSource)
         {
            AbstractRowSource subQ = (AbstractRowSource)sq;
            subQ = resolveConditionRefs(subQ, parentOutput);
            res = new WrapperFilter(subQ);
         }
      }
      else if (cond instanceof LikeCondition)
      {
         LikeCondition rowSrc = (LikeCondition)cond;         
      }
      else if (cond instanceof ColumnFilter)
      {
         ColumnFilter col = (ColumnFilter)cond;
         Expression left = col.getExpression();
         Expression right = col.getRightExpression();
         if (left instanceof Column)
            left = resolveColumn((Column)left, parentOutput);
         if (right instanceof Column)
            right = resolveColumn((Column)right, parentOutput);
         res = new ColumnFilter(left, col.getOperator(), col.getModifier(), right);         
      }
      return res;
   }
   
   /**
    * True for a plain source: not a subquery, not parenthesized and without a join term.
    */
   private static boolean isEmptyJoin(SqlSource join)
   {
      boolean res = true;
      res = res && !join.isSubQuery() && !join.isNested() && !join.hasJoin();
      return res;
   }
   
   /**
    * Re-points a qualified column at the source that findJoinFor returns for its table alias,
    * keeping name and alias; unqualified columns stay as they are. Function arguments are handled
    * in place, column expressions are rebuilt, and a cast wrapping a query has that query
    * resolved.
    */
   private static Column resolveQualifiedColumn(Column col,
      CloneableList<SqlSource> joins) throws Exception
   {
      Column res = col;
      if (col instanceof NamedColumn)
      {
         if (col.getTable() != null)
         {
            SqlSource join = col.getTable();
            SqlSource curJoin = findJoinFor(col, joins);
            // No rebuild happens when nothing matched or the column already points at that exact
            // object; because findJoinFor returns a fresh copy for a plain table, columns on plain
            // tables are rebuilt on every call.
            if (null != curJoin && curJoin != join)
            {
               if (col instanceof WildcardColumn)
               {
                  res = new WildcardColumn(curJoin);
               }
               else
               {
                  if (col.hasAlias())
                     res = new NamedColumn(curJoin, 
                           col.getName(), col.getAlias());
                  else
                     res = new NamedColumn(curJoin, col.getName());                
               }
            } 
         }         
      }
      else if (col instanceof FunctionCall2)
      {
         FunctionCall2 func = (FunctionCall2)col;
         for (int i = 0; i < func.getArguments().size(); i++)
         {
            Expression farg = func.getArguments().get(i);
            // Only named-column arguments are handled, in place; nested functions and other
            // expressions are kept.
            if (farg instanceof NamedColumn)
            {
               Column declared = (Column)farg;
               Column resolved = resolveQualifiedColumn(declared, joins);
               func.getArguments().set(i, resolved);
            }            
         }         
      }
      else if (col instanceof ColumnExpression)
      {
         ColumnExpression ce = (ColumnExpression)col;
         BinaryExpr be = (BinaryExpr)ce.getExpression();
         Expression left = be.getLeft();
         Expression right = be.getRight();
         if (left instanceof Column)
            left = resolveQualifiedColumn((Column)left, joins);
         if (right instanceof Column)
            right = resolveQualifiedColumn((Column)right, joins);         
         res = new ColumnExpression(ce.getAlias(), new BinaryExpr(be.getOperator(), left, right));
      }
      else if (col instanceof CastExpr)
      {
         // A CastExpr's expression is taken to be a ColumnExpr holding a query; when that query is
         // a single Criteria its own sources come first in the list, so findJoinFor matches an
         // inner alias before an outer one with the same name.
         ColumnExpr colExpr = (ColumnExpr)col.getExpression();
         SelectClause query = colExpr.getQuery();
         if (query instanceof Criteria)
         {
            CloneableList<SqlSource> outterJoins = QueryUtil.getSources(query);
            outterJoins.addAll(joins);
            resolveAliasesIn((Criteria)query, outterJoins);
         }
      }
      return res;
   }
   
   /**
    * This and the next two helpers share one shape: run a visitor over a Statement2 and return the
    * statement's query, so a root replaced by the visitor is picked up.
    */
   private static TableSource criteriaWithNot(SelectClause q) throws Exception
   {
      Statement2 statement = new Statement2(q);
      new NotConditionVisitor().process(statement);
      return statement.getQuery();
   }
   
   private static TableSource criteria(SelectClause q) throws Exception
   {
      Statement2 statement = new Statement2(q);
      new CriteriaVisitor().process(statement);
      return statement.getQuery();
   }
   
   private static TableSource minimizeCriteria(SelectClause q) throws Exception
   {
      Statement2 statement = new Statement2(q);
      new CriteriaMinimizer().process(statement);
      return statement.getQuery();
   }
   
   private static TableSource constantColumn(SelectClause q) throws Exception
   {                 
      // A tableless query, as QueryUtil.isTableless judges it, is replaced by a new Criteria
      // carrying only the select list; its other clauses are not copied.
      if (QueryUtil.isTableless(q))
      {
         Criteria dupCrit = new Criteria(null);
         dupCrit.setColumns(q.getColumns());
         return dupCrit;
      }
      
      CloneableList<Column> selectList = q.getColumns();      
      Column col;
      for (int i = 0; i < selectList.size(); i++)
      {
         col = selectList.get(i);
         if (col instanceof FunctionCall2)
         {
            FunctionCall2 fc = (FunctionCall2)col;
            String functionName = fc.getName();
            boolean shouldSkip = false;
            // SUM, COUNT and COUNT_BIG are kept out of the general rewrite below; names are
            // compared after ConfigUtil.normalizeName.
            if (ConfigUtil.equalsIgnoreCase("SUM", ConfigUtil.normalizeName(functionName)))
            {
               shouldSkip = true;
            }
            if (ConfigUtil.equalsIgnoreCase("COUNT", ConfigUtil.normalizeName(functionName)) || ConfigUtil.equalsIgnoreCase("COUNT_BIG", ConfigUtil.normalizeName(functionName)))             
            {
               Expression expr = fc.getArguments().get(0);
               shouldSkip = true;
               // COUNT over a DISTINCT call whose first argument is an ExpressionWrapper is
               // replaced by a value column holding the number 1 under the COUNT's alias. Only
               // first arguments are read, and an empty argument list makes get(0) throw.
               if (expr instanceof FunctionCall2 && (ConfigUtil.equalsIgnoreCase("DISTINCT", ((FunctionCall2)expr).getName())))
               {
                  Expression targetCE = ((FunctionCall2)expr).getArguments().get(0);
                  if (targetCE instanceof ExpressionWrapper)
                  {
                     shouldSkip = false;
                     SqlConstants con = new SqlConstants(DataType.NUMBER, "1");
                     selectList.set(i, new ValueColumn(fc.getAlias(), new ExpressionWrapper(con)));  
                  }
               }                 
            }
            // Any other aggregate, by DependencyFinder.isAggregate, whose first argument is an
            // ExpressionWrapper becomes a value column holding that wrapper under the function's
            // alias: MAX over wrapped w aliased m becomes w AS m. After a COUNT replacement, fc
            // still names COUNT and its first argument is the DISTINCT call, so this test does not
            // fire for it.
            if (!shouldSkip && DependencyFinder.isAggregate(functionName) && fc.getArguments().get(0) instanceof ExpressionWrapper)
            {
               selectList.set(i, new ValueColumn(fc.getAlias(),(ExpressionWrapper)fc.getArguments().get(0)));                                                                
            }
         }         
      }
      return q;
   }
   
   /**
    * Requires at least one select column and a FROM table; queries failing this get only the three
    * rules allowed at the top of applyRule.
    */
   private static boolean hasContent(TableSource x)
   {
      boolean res = true;
      res &= (0 < x.getColumns().size());
      res &= (null != x.getTable());
      return res;
   }
   
   /**
    * Never returns normally. The query is rendered back to SQL text by a CryptoProviderFactory
    * looked up by the query's context name, or the default one when there is no context, and that
    * text fills the message argument passed to Messages.createException with the step name.
    */
   private static void throwUnsupported(String rule, TableSource sq) throws Exception
   {
      CryptoProviderFactory factory = null;
      if (null != sq.getContext())
         factory = CryptoProviderFactory.createByName(sq.getContext());
      else
         factory = CryptoProviderFactory.createDefault();
      throw Messages.createException(rule, "Normalization is not supported for the SQL statement '{0}'.", 
            new Object[]{factory.toSql(sq)});
   }
   
   /**
    * Builds the ordered rule list, which is the order normalizeAll applies rules in; each flag
    * adds its rule at most once. The four implicit-join flags are exclusive and checked with
    * priority comma, natural, cross, then inner, so only the first enabled one is added.
    */
   private static ArrayList<Rule> collectRules(NormalizeOptions opt)
   {
      ArrayList<Rule> rules = new ArrayList<Rule>();      
      if (opt.isImplicitCommaJoin())
         rules.add(Rule.ImplicitCommaJoin);
      else if (opt.isImplicitNaturalJoin())
         rules.add(Rule.ImplicitNaturalJoin);
      else if (opt.isImplicitCrossJoin())
         rules.add(Rule.ImplicitCrossJoin);
      else if (opt.isImplicitInnerJoin())
         rules.add(Rule.ImplicitInnerJoin);         
      // Each remaining flag is independent; the fixed order puts join rewrites such as RightJoin
      // and NestedJoin early, CriteriaInJoin after Distinct, and ResolveTableAlias last.
      if (opt.isConcatFlatten())
         rules.add(Rule.ConcatFlatten);
      if (opt.isOperationExpression())
         rules.add(Rule.OperationExpression);      
      if (opt.isAppendNestedQueryTableName())
         rules.add(Rule.AppendNestedQueryTableName);      
      if (opt.isRightJoin())
         rules.add(Rule.RightJoin);      
      if (opt.isNestedJoin())
         rules.add(Rule.NestedJoin);
      if (opt.isEquiInnerJoin())
         rules.add(Rule.EquiInnerJoin);
      if (opt.isRemoveDistinctIfColumnUnique())
         rules.add(Rule.RemoveDistinctIfColumnUnique);
      if (opt.isStrExprOrderBy())
         rules.add(Rule.StrExprOrderBy);
      if (opt.isCriteriaWithSubQuery())
         rules.add(Rule.CriteriaWithSubQuery);
      if (opt.isSemiAntiJoinExists())
         rules.add(Rule.SemiAntiJoinEXISTS);
      if (opt.isSemiAntiJoinIn())
         rules.add(Rule.SemiAntiJoinIN);   
      if (opt.isTableExprWithQuery())
         rules.add(Rule.TableExprWithQuery);  
      if (opt.isConstantColumn())
         rules.add(Rule.ConstantColumn);       
      if (opt.isDistinct())
         rules.add(Rule.Distinct);
      if(opt.isCountDistinct())
         rules.add(Rule.Count_Distinct);      
      if (opt.isCriteriaInJoin())
         rules.add(Rule.CriteriaInJoin);
      if(opt.isPredictTrue())
         rules.add(Rule.PredictTrue);      
      if (opt.isCriteriaWithNot())
         rules.add(Rule.CriteriaWithNot);
      if (opt.isCriteria())
         rules.add(Rule.Criteria);
      if (opt.isMinimizeCriteria())
         rules.add(Rule.MinimizeCriteria);
      if (opt.isFormulaAlias())
         rules.add(Rule.FormulaAlias);
      if (opt.isWrapSubExpr())
         rules.add(Rule.WrapSubExpr);
      if (opt.isFixUniqueAlias())
         rules.add(Rule.FixUniqueAlias);      
      if (opt.isUniqueAlias())
         rules.add(Rule.UniqueAlias);
      if (opt.isFunctionSubstitute())
         rules.add(Rule.FunctionSubstitute);
      if (opt.isResolveTableAlias())
         rules.add(Rule.ResolveTableAlias);
      
      // Options with every flag off give an empty list, so normalizeAll returns the tree
      // unchanged.
      return rules;
   }
}
