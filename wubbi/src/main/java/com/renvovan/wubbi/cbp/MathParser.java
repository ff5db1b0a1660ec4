/*
 * Evaluates an arithmetic and logical expression string by scanning it into tokens, building a
 * tree and computing its value. parseExpression reads Number, Operation, Inverter and condition
 * tokens, and parses each parenthesised group recursively into a single Number. It then folds each
 * '!' into the token that follows it. resolve splits the tokens at '?' and ':' into a condition
 * and two branches; otherwise it inserts every token into a tree with sortIn, where lower priority
 * sits nearer the root. A missing operand, or a text operand anywhere but '=', makes the result
 * null.
 */
package com.renvovan.wubbi.cbp;

import java.util.ArrayList;

public abstract class MathParser
{
	//Branches
		protected MathParser leftBranch = null;
		protected MathParser rightBranch = null;
	
	//Fixed branch values
		private static final int TYPE_OPERATION = 0;
		private static final int TYPE_VALUE = 1;
		private static final int TYPE_INVERTER = 2;
		private static final int TYPE_CONDITION_OPEN = 3;
		private static final int TYPE_CONDITION_SEPERATOR = 4;
	
	protected abstract Value getValue();
	protected abstract int getPriority();
	protected abstract void invert();
	protected abstract int getType();
	
	/**
	 * Returns the new root of this subtree. A node of lower priority than the new one keeps its
	 * place and passes the new one down its right side. Otherwise the new node takes this whole
	 * subtree as its left operand. For 2+3*4 the '*' slides under '+' and takes 3, giving 2+(3*4).
	 * For 8-3-2 the second '-' takes the first as its left operand, giving (8-3)-2, so equal
	 * priorities group to the left.
	 */
	protected MathParser sortIn(MathParser newElement)
	{
		int pt = this.getPriority();
		int pn = newElement.getPriority();
		
		if(pt < pn)
		{
			if(this.rightBranch == null) this.rightBranch = newElement;
			else this.rightBranch = this.rightBranch.sortIn(newElement);
			return this;
		}
		else
		{
			newElement.leftBranch = this;
			return newElement;
		}
	}
	
//Parsing
	public static Value parseExpression(String calculation)
	{
		/*
		 * Builds segments that hold the different types of parts like number, operation and inverter.
		 * If theres an expression in the inner of paranthesis it will be resolve in it own parser and then
		 * be added as a Number to parts.
		 */
		ArrayList<MathParser> parts = new ArrayList<MathParser>();
		
		int i;
		int from = 0;
		// Set once an operand character has been read. It decides whether + or - is an operator or
		// the sign of a number: in 2*-3 the '-' stays in the text -3. It also decides whether '('
		// gets an implicit '*'.
		boolean operationNeeded = false;
		for(i = 0; i < calculation.length(); i++)
		{
			char current = calculation.charAt(i);
			
			if((Operation.isSign(current) && operationNeeded) || Operation.isNonSignOperation(current))
			{
				if(i - from > 0) parts.add(new Number(new Value(calculation.substring(from, i))));
				
				parts.add(new Operation(current));
				from = i + 1;
				operationNeeded = false;
			}
			else if(current == '?')
			{
				if(i - from > 0) parts.add(new Number(new Value(calculation.substring(from, i))));
				
				parts.add(new Condition_Open());
				from = i + 1;
				operationNeeded = false;
			}
			else if(current == ':')
			{
				if(i - from > 0) parts.add(new Number(new Value(calculation.substring(from, i))));
				
				parts.add(new Condition_Seperator());
				from = i + 1;
				operationNeeded = false;
			}
			else if(current == '!')
			{
				if(i - from > 0)
				{
					parts.add(new Number(new Value(calculation.substring(from, i))));
					// A '!' directly after an operand lets a following + or - act as an operator.
					operationNeeded = true;
				}
				parts.add(new Inverter());
				from = i + 1;
			}
			else if(current == '(')
			{
				if(i - from > 0) parts.add(new Number(new Value(calculation.substring(from, i))));
				
				// An operand directly before '(' means multiplication, so 2(3) becomes 2*3.
				if(operationNeeded) parts.add(new Operation('*'));
				
				int depth = 1;
				from = i + 1;
				// Scans to the matching ')'; an unclosed group runs to the end of the text.
				do
				{
					i++;
					if(i >= calculation.length()) break;

					if(calculation.charAt(i) == ')') depth--;
					else if(calculation.charAt(i) == '(') depth++;
				}
				while(depth > 0);
				
				parts.add(new Number(parseExpression(calculation.substring(from, i))));
				from = i + 1;
				
				// Looking past any '!', an operator, '?' or ':' after ')' keeps the group as an
				// operand; anything else inserts an implicit '*', as in (2)3. Clearing
				// operationNeeded keeps a following '(' from adding a second '*'.
				for(int j = from; j < calculation.length(); j++)
				{
					if(Operation.isOperation(calculation.charAt(j)) || calculation.charAt(j) == '?' || calculation.charAt(j) == ':')
					{
						operationNeeded = true;
						break;
					}
					else if(calculation.charAt(j) != '!')
					{
						parts.add(new Operation('*'));
						operationNeeded = false;
						break;
					}
				}
			}
			else if(!operationNeeded) operationNeeded = true;
		}
		if(i - from > 0) parts.add(new Number(new Value(calculation.substring(from, i))));
		
		if(parts.size() > 0)
		{
			// A trailing '!' has nothing to invert, so the whole expression is null.
			if(parts.get(parts.size() - 1).getType() == TYPE_INVERTER) return null;
			
			// Walking right to left lets stacked inverters reach the same token. In !!x the inner
			// '!' inverts x and is removed; the outer one then sits next to x and inverts it
			// again.
			for(int j = parts.size() - 2; j >= 0; j--)
			{
				if(parts.get(j).getType() == TYPE_INVERTER)
				{
					parts.get(j + 1).invert();
					parts.remove(j);
				}
			}
			
			return resolve(parts);
		}
		else return null;
	}

	private static Value resolve(ArrayList<MathParser> parts)
	{
		if(parts == null || parts.size() <= 0) return null;
		else
		{
			// Only the first '?' and the first ':' split the list; later ones stay inside a branch
			// and are resolved recursively. So a?b:c?d:e evaluates c?d:e as its else branch.
			// Without a ':' the original list goes into the tree unsplit.
			ArrayList<MathParser> acc_con = new ArrayList<MathParser>();
			ArrayList<MathParser> acc_a = null;
			ArrayList<MathParser> acc_b = null;
			
			ArrayList<MathParser> targetList = acc_con;
			for(int i = 0; i < parts.size(); i++)
			{
				if(acc_a == null && parts.get(i).getType() == TYPE_CONDITION_OPEN)
				{
					acc_a = new ArrayList<MathParser>();
					targetList = acc_a;
				}
				else if(acc_b == null && parts.get(i).getType() == TYPE_CONDITION_SEPERATOR)
				{
					acc_b = new ArrayList<MathParser>();
					targetList = acc_b;
				}
				else targetList.add(parts.get(i));
			}
			
			if(acc_b != null)
			{
				Value condition = resolve(acc_con);
				// A null condition, as from a text operand, selects the else branch.
				if(condition != null && condition.isTrue()) return resolve(acc_a);
				else return resolve(acc_b);
			}
			else
			{
				MathParser head = parts.get(0);
				for(int i = 1; i < parts.size(); i++) head = head.sortIn(parts.get(i));
				
				return head.getValue();
			}
		}
	}
	
//Number
	private static class Number extends MathParser
	{
		private Value value = Value.ZERO;
		
		public String toString()
		{
			return (leftBranch == null? "":leftBranch.toString()) + value.toString() + (rightBranch == null? "":rightBranch.toString());
		}
		
		private Number(Value v)
		{
			if(v != null) v.tryParse(false);
			value = v;
		}
		
		/**
		 * Text values are hidden as null here, while getValueIncludingText still exposes them to
		 * '='.
		 */
		protected Value getValue()
		{
			if(value == null || value.isText()) return null;
			return value;
		}
		
		protected Value getValueIncludingText()
		{
			return value;
		}
		
		protected int getPriority()
		{
			return 6;
		}
		
		protected void invert()
		{
			value = PostFunctions.NOT.calc(new Value[]{value});
		}
		
		protected int getType()
		{
			return TYPE_VALUE;
		}
	}
	
//Inverter
	private static class Inverter extends MathParser
	{
		public String toString()
		{
			return (leftBranch == null? "":leftBranch.toString()) + '!' + (rightBranch == null? "":rightBranch.toString());
		}
		
		protected Value getValue()
		{
			return Value.ZERO;
		}
		
		protected int getPriority()
		{
			// parseExpression removes every Inverter before resolve runs, so this priority is
			// never compared in a tree.
			return 7;
		}
		
		protected void invert()
		{
		}
		
		protected int getType()
		{
			return TYPE_INVERTER;
		}
	}
	
//Condition
	private static class Condition_Open extends MathParser
	{
		public String toString()
		{
			return (leftBranch == null? "":leftBranch.toString()) + '?' + (rightBranch == null? "":rightBranch.toString());
		}
		
		protected Value getValue()
		{
			return Value.ZERO;
		}
		
		protected int getPriority()
		{
			// A '?' reaches a tree only when its token list has no ':'. Priority 0 then makes it
			// the root, and the tree evaluates to its zero value.
			return 0;
		}
		
		protected void invert()
		{
		}
		
		protected int getType()
		{
			return TYPE_CONDITION_OPEN;
		}
	}
	
	private static class Condition_Seperator extends MathParser
	{
		public String toString()
		{
			return (leftBranch == null? "":leftBranch.toString()) + ':' + (rightBranch == null? "":rightBranch.toString());
		}
		
		protected Value getValue()
		{
			return Value.ZERO;
		}
		
		protected int getPriority()
		{
			return 0;
		}
		
		protected void invert()
		{
		}
		
		protected int getType()
		{
			return TYPE_CONDITION_SEPERATOR;
		}
	}
	
//Operation
	private static class Operation extends MathParser
	{
		/**
		 * A symbol's index in this array is the operation type used by getValue and getPriority,
		 * so reordering the array changes what each symbol does.
		 */
		private static final char[] operationSymbols = {'+', '-', '*', '/', '%', '^', '&', '|', '>', '<', '='};
		
		private int type = 0;
		private int invert = 0;
		public String toString()
		{
			return ("(") + (leftBranch == null? "":leftBranch.toString()) + (type >= 0 && type < operationSymbols.length? String.valueOf(operationSymbols[type]):"?") + (rightBranch == null? "":rightBranch.toString()) + (")");
		}
		
		private Operation(char c)
		{
			for(int i = 0; i < operationSymbols.length; i++)
			{
				if(c == operationSymbols[i]) type = i;
			}
		}
		
		protected Value getValue()
		{
			if(rightBranch == null || leftBranch == null) return null;
			
			Value left = leftBranch.getValue();
			Value right = rightBranch.getValue();
			
			// Only '=' accepts text operands: it reads Number nodes past the text filter so words
			// can be compared. Every other operator yields null for them.
			if(type == 10)
			{
				if(leftBranch.getType() == TYPE_VALUE) left = ((Number) leftBranch).getValueIncludingText();
				if(rightBranch.getType() == TYPE_VALUE) right = ((Number) rightBranch).getValueIncludingText();
			}
			
			if(right == null || left == null) return null;
			
			Value returnValue = Value.ZERO;
			switch(type)
			{
				case 0: returnValue = PostFunctions.ADD.calc(new Value[]{left, right}); break;
				case 1: returnValue = PostFunctions.SUB.calc(new Value[]{left, right}); break;
				case 2: returnValue = PostFunctions.MUL.calc(new Value[]{left, right}); break;
				case 3: returnValue = PostFunctions.DIV.calc(new Value[]{left, right}); break;
				case 4: returnValue = PostFunctions.MOD.calc(new Value[]{left, right}); break;
				case 5: returnValue = PostFunctions.POW.calc(new Value[]{left, right}); break;
				case 6: returnValue = PostFunctions.AND.calc(new Value[]{left, right}); break;
				case 7: returnValue = PostFunctions.OR .calc(new Value[]{left, right}); break;
				case 8: returnValue = PostFunctions.GRTR.calc(new Value[]{left, right}); break;
				case 9: returnValue = PostFunctions.SMLR.calc(new Value[]{left, right}); break;
				case 10: returnValue = PostFunctions.EQL.calc(new Value[]{left, right}); break;
			}
			
			// An odd invert count applies NOT once. An even count applies it twice, so the result
			// still passes through NOT.
			if(invert > 0)
			{
				returnValue = PostFunctions.NOT.calc(new Value[]{returnValue});
				if(invert % 2 == 0) returnValue = PostFunctions.NOT.calc(new Value[]{returnValue});
			}

			return returnValue;
		}
		
		protected int getPriority()
		{
			// Higher binds tighter. Because '&' and '|' rank above the comparisons, 1>0&2 compares
			// 1 with 0&2.
			switch(type)
			{
				case 0: return 3; //add
				case 1: return 3; //sub
				case 2: return 4; //mul
				case 3: return 4; //div
				case 4: return 4; //mod
				case 5: return 5; //pow
				case 6: return 2; //and
				case 7: return 2; //or
				case 8: return 1; //grtr
				case 9: return 1; //smlr
				case 10: return 1; //eql
				
				default: return 0;
			}
		}
		
		private static boolean isOperation(char c)
		{
			for(char op:operationSymbols)
			{
				if(op == c) return true;
			}
			return false;
		}
		
		/**
		 * Leaves out + and -, which parseExpression treats as operators only after an operand.
		 */
		private static boolean isNonSignOperation(char c)
		{
			for(char op:operationSymbols)
			{
				if(isSign(op)) continue;
				if(op == c) return true;
			}
			return false;
		}
		
		private static boolean isSign(char c)
		{
			if(c == '-' || c == '+') return true;
			return false;
		}
		
		protected void invert()
		{
			invert++;
		}
		
		protected int getType()
		{
			return TYPE_OPERATION;
		}
	}
}
