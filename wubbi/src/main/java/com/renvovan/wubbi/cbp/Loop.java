/*
 * Runs a loop segment by advancing one counter per loop variable, all in lockstep. The constructor
 * turns the settings into counters. A parameter list becomes a ListCounting that hands out its
 * entries. Four settings of the form start, bound, operator, step become a NumericCounting. Each
 * getParameters call pulls the next value from every counter, and the loop counts as finished only
 * once all of them are exhausted.
 */
package com.renvovan.wubbi.cbp;

import java.util.ArrayList;

public class Loop extends Segment
{
	private Counting[] counters;
	
	public Loop(EString[] settings, int from, int to)
	{
		super(from, to);
		
		ArrayList<Counting> list = new ArrayList<Counting>();
		for(int i = 0; i < settings.length; i++)
		{
			if(settings[i].matchesEscapesHidden(RegularExpression.PARAMETERS)) list.add(new ListCounting(settings[i]));
			else if(settings[i].matches(RegularExpression.ABS_NUMBER) && (i + 3) < settings.length && 
					settings[i + 1].matches(RegularExpression.ABS_NUMBER) && settings[i + 2].matches(RegularExpression.OPERATION) &&
					settings[i + 3].matches(RegularExpression.ABS_NUMBER))
			{
				NumericCounting nc = new NumericCounting(settings[i], settings[i + 1], settings[i + 2], settings[i + 3]);
				// A numeric group whose operation came out invalid is dropped, but its four
				// settings are still consumed. Settings that fit neither form are skipped.
				if(nc.operation > -1) list.add(nc);
				i+=3;
			}
		}
		
		counters = list.toArray(new Counting[list.size()]);
	}

	@Override
	public EString[] getParameters()
	{
		// Counters run out independently, and a finished counter yields an empty EString while the
		// others go on. With lists a,b and x,y,z, the third call gives an empty value and z.
		EString[] params = new EString[counters.length];
		for(int i = 0; i < counters.length; i++) params[i] = counters[i].next();
		
		return params;
	}

	@Override
	public boolean finished()
	{
		for(int i = 0; i < counters.length; i++)
		{
			if(!counters[i].isFinished()) return false;
		}
		return true;
	}

	@Override
	public boolean isFunction()
	{
		return false;
	}

	@Override
	public boolean isGlobal()
	{
		return true;
	}

	@Override
	public boolean hasParameters()
	{
		return true;
	}
	
	@Override
	public boolean isLoop()
	{
		return true;
	}

	@Override
	public boolean isCondition()
	{
		return false;
	}

	private abstract class Counting
	{
		/**
		 * Current position: the next number to emit for NumericCounting, or the next index into
		 * values for ListCounting.
		 */
		public double stage;
		public abstract EString next();
		public abstract boolean isFinished();
	}
	
	private class NumericCounting extends Counting
	{
		public double from;
		public double to;
		/**
		 * Values 0 to 3 select add, subtract, multiply or divide in next. The value -1 marks an
		 * invalid counter, which Loop discards and isFinished treats as done.
		 */
		public int operation;
		public double step;
		
		public boolean asInt;
		/**
		 * Picks the bound test in isFinished. '+' with step -2 counts down, and '-' with step -2
		 * counts up.
		 */
		public boolean countsUp;

		public NumericCounting(EString from, EString to, EString operation, EString step)
		{
			Value f = new Value(from);
			Value t = new Value(to);
			Value s = new Value(step);
			f.tryParse();
			t.tryParse();
			s.tryParse();
			
			if(f.isText() || t.isText() || s.isText()) this.operation = -1;
			else
			{
				if(f.isInteger() && t.isInteger() && s.isInteger())
				{
					this.from = (int) f.getValue();
					this.to = (int) t.getValue();
					this.step = (int) s.getValue();
					asInt = true;
				}
				else
				{
					this.from = (f.isInteger()) ? (int) f.getValue():(double) f.getValue();
					this.to = (t.isInteger()) ? (int) t.getValue():(double) t.getValue();
					this.step = (s.isInteger()) ? (int) s.getValue():(double) s.getValue();
					asInt = false;
				}
				
				stage = this.from;
				// Only the first character of the operator setting is read. Multiplying or
				// dividing from a start of 0, or by a step of 1, is rejected because the stage
				// could never move.
				switch(operation.charAt(0))
				{
					case '+': countsUp = (this.step > 0); if(this.step == 0) this.operation = -1; else this.operation = 0; break;
					case '-': countsUp = (this.step < 0); if(this.step == 0) this.operation = -1; else this.operation = 1; break;
					case '*': countsUp = (this.step > 1); if(this.step == 1 || stage == 0) this.operation = -1; else this.operation = 2; break;
					case '/': countsUp = (this.step < 1); if(this.step == 1 || stage == 0) this.operation = -1; else this.operation = 3; break;
					default: this.operation = -1;
				}
			}
		}
		
		public EString next()
		{
			if(isFinished()) return new EString();
		
			EString next = new EString((asInt)? Integer.toString((int)stage):Double.toString(stage));
			double last = stage;

			switch(operation)
			{
				case 1: stage-=step; break;
				case 2: stage*=step; break;
				case 3: stage/=step; break;
				default: stage+=step;
			}
			
			// Integer counters truncate after every step. So 8 0 / 3 yields 8, 2, 0, and then
			// stops once 0 / 3 leaves the stage at 0.
			if(asInt) stage = (int) stage;
			// A step that leaves the stage where it was, as 0 * 0 or 0 / 2 does, ends the counter.
			if(stage == last) operation = -1;
			
			return next;
		}
		
		public boolean isFinished()
		{
			// The bound is inclusive, and a start already past it gives no iterations: 1 5 + 2
			// yields 1, 3, 5, while 5 1 + 1 yields nothing. 8 0 / 2 yields 8, 4, 2, 1, 0.
			return operation < 0 || ((countsUp)? stage>to:stage<to);
		}
	
	}
	
	private class ListCounting extends Counting
	{
		public EString[] values;
		
		public ListCounting(EString values)
		{	
			// Splits the setting into entries with EStringWorker.getParameters; stage indexes them
			// from 0.
			this.values = EStringWorker.getParameters(values);
			stage = 0;
		}
		
		public EString next()
		{
			if(stage < values.length) return values[(int) stage++];
			else return new EString();
		}
		
		public boolean isFinished()
		{
			if(stage >= values.length) return true;
			return false;
		}
	}
}
