/*
 * Evaluates a fixed set of named operations, each constant overriding calc to turn an array of
 * Value arguments into one result Value. Arithmetic and comparison constants call tryParse on
 * their arguments and then branch on isText, isDouble or isInteger, with any double operand
 * promoting both sides to double. Too few arguments, text where a number is needed, and lookup or
 * parse failures yield Value.ZERO, while the list and NBT constants hand back their first argument
 * unchanged when there is nothing to apply. Truth results are the shared constants Value.ONE and
 * Value.ZERO, and GROUP_VAL reads box geometry from the static MinecraftCommandBox.allBoxes map.
 */
package com.renvovan.wubbi.cbp;

import com.renvovan.wubbi.nbt.NBTReader;
import com.renvovan.wubbi.nbt.NBTTagID;
import com.renvovan.wubbi.nbt.NBTWriter;
import com.renvovan.wubbi.nbt.Tag;
import com.renvovan.wubbi.nbt.Tag_Byte_Array;
import com.renvovan.wubbi.nbt.Tag_List;

public enum PostFunctions {
	
	/**
	 * Angles are taken in degrees and converted with PI/180, so a double input of 30.0 gives about
	 * 0.5.
	 */
	SIN {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			values[0].tryParse();
			if(values[0].isInteger()){
				Integer v = (Integer) values[0].getValue();
				// The (int) cast truncates toward zero, so an integer angle can only produce -1, 0
				// or 1: 90 gives 1 and 30 (sine 0.5) gives 0.
				v=(int) Math.sin(v*Math.PI/180.0);
				return new Value(v);
			}else if(values[0].isDouble()){
				Double v = (Double) values[0].getValue();
				v=Math.sin(v*Math.PI/180.0);
				return new Value(v);
			}else {
				return Value.ZERO;
			}
		}
	},
	COS {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			values[0].tryParse();
			if(values[0].isInteger()){
				Integer v = (Integer) values[0].getValue();
				// Truncation applies here as well: 0 gives 1, and 60 (cosine about 0.5) gives 0.
				v=(int) Math.cos(v*Math.PI/180.0);
				return new Value(v);
			}else if(values[0].isDouble()){
				Double v = (Double) values[0].getValue();
				v=Math.cos(v*Math.PI/180.0);
				return new Value(v);
			}else {
				return Value.ZERO;
			}
		}
	},
	TAN {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			values[0].tryParse();
			if(values[0].isInteger()){
				Integer v = (Integer) values[0].getValue();
				// The tangent is truncated toward zero, so 60 (tangent about 1.73) gives 1.
				v=(int) Math.tan(v*Math.PI/180.0);
				return new Value(v);
			}else if(values[0].isDouble()){
				Double v = (Double) values[0].getValue();
				v=Math.tan(v*Math.PI/180.0);
				return new Value(v);
			}else{
				return Value.ZERO;
			}
		}
	},
	CEIL {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			values[0].tryParse();
			// An integer is already whole, so it is returned as a new Value without rounding.
			if(values[0].isInteger()){
				Integer v = (Integer) values[0].getValue();
				return new Value(v);
			}else if(values[0].isDouble()){
				Double v = (Double) values[0].getValue();
				// Math.ceil moves toward positive infinity and the result stays a Double, so -1.5
				// gives -1.0.
				v=Math.ceil(v);
				return new Value(v);
			}else{
				return Value.ZERO;
			}
		}
	},
	FLOOR {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			values[0].tryParse();
			if(values[0].isInteger()){
				Integer v = (Integer) values[0].getValue();
				return new Value(v);
			}else if(values[0].isDouble()){
				Double v = (Double) values[0].getValue();
				// Math.floor moves toward negative infinity, so -1.5 gives -2.0 as a Double.
				v=Math.floor(v);
				return new Value(v);
			}else{
				return Value.ZERO;
			}
		}
	},
	SQRT {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			values[0].tryParse();
			if(values[0].isInteger()){
				Integer v = (Integer) values[0].getValue();
				// The square root is truncated, so 10 gives 3; a negative integer makes Math.sqrt
				// return NaN, which the int cast turns into 0.
				v=(int) Math.sqrt(v);
				return new Value(v);
			}else if(values[0].isDouble()){
				Double v = (Double) values[0].getValue();
				v=Math.sqrt(v);
				return new Value(v);
			}else{
				return Value.ZERO;
			}
		}
	},
	ROUND {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			values[0].tryParse();
			if(values[0].isInteger()){
				Integer v = (Integer) values[0].getValue();
				return new Value(v);
			}else if(values[0].isDouble()){
				Double v = (Double) values[0].getValue();
				// Math.round rounds halves up and returns a long that is boxed back to Double, so
				// 2.5 gives 3.0 and -2.5 gives -2.0.
				v=(double) Math.round(v);
				return new Value(v);
			}else{
				return Value.ZERO;
			}
		}
	},
	POW {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			// Text on either side after parsing ends the operation with ZERO; the same guard
			// recurs in every binary arithmetic and ordering constant below.
			if(values[0].isText()||values[1].isText()){
				return Value.ZERO;
			}
			// Mixed operands are promoted, so 2 and 0.5 give about 1.414 as a double.
			if(values[0].isDouble()||values[1].isDouble()){
				Double a = (Double) values[0].cast(Value.DOUBLE).getValue();
				Double b = (Double) values[1].cast(Value.DOUBLE).getValue();
				return new Value(Math.pow(a, b));
			}else{
				Integer a = (Integer) values[0].getValue();
				Integer b = (Integer) values[1].getValue();
				// Integer powers go through double and are narrowed back: 2 and 10 give 1024, 2
				// and -1 give 0.5 and so 0, and results beyond the int range clamp to
				// Integer.MAX_VALUE or MIN_VALUE.
				return new Value((int)Math.pow(a, b));
			}
		}
	},
	MUL {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			if(values[0].isText()||values[1].isText()){
				return Value.ZERO;
			}
			if(values[0].isDouble()||values[1].isDouble()){
				Double a = (Double) values[0].cast(Value.DOUBLE).getValue();
				Double b = (Double) values[1].cast(Value.DOUBLE).getValue();
				return new Value(a*b);
			}else{
				Integer a = (Integer) values[0].getValue();
				Integer b = (Integer) values[1].getValue();
				// Integer multiplication follows Java int arithmetic, so a product past the int
				// range wraps around instead of failing.
				return new Value(a*b);
			}
		}
	},
	DIV {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			if(values[0].isText()||values[1].isText()){
				return Value.ZERO;
			}
			// The check runs on the parsed divisor, so both 0 and 0.0 give ZERO after an error is
			// logged.
			if(isZeroDivisor(values[1])) return Value.ZERO;
			Value returnValue = null;
			// A double on either side makes both operands go through cast(Value.DOUBLE) and be read
			// as Double. Otherwise integer division truncates toward zero: 7/2 is 3 and -7/2 is -3.
			if(values[0].isDouble()||values[1].isDouble()){
				Double a = (Double) values[0].cast(Value.DOUBLE).getValue();
				Double b = (Double) values[1].cast(Value.DOUBLE).getValue();
				returnValue = new Value(a/b);
			}else{
				Integer a = (Integer) values[0].getValue();
				Integer b = (Integer) values[1].getValue();
				returnValue = new Value(a/b);
			}
			return returnValue;
		}
	},
	ADD {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			if(values[0].isText()||values[1].isText()){
				return Value.ZERO;
			}
			if(values[0].isDouble()||values[1].isDouble()){
				Double a = (Double) values[0].cast(Value.DOUBLE).getValue();
				Double b = (Double) values[1].cast(Value.DOUBLE).getValue();
				return new Value(a+b);
			}else{
				Integer a = (Integer) values[0].getValue();
				Integer b = (Integer) values[1].getValue();
				// As in MUL, integer sums that pass the int range wrap around.
				return new Value(a+b);
			}
		}
	},
	SUB {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			if(values[0].isText()||values[1].isText()){
				return Value.ZERO;
			}
			if(values[0].isDouble()||values[1].isDouble()){
				Double a = (Double) values[0].cast(Value.DOUBLE).getValue();
				Double b = (Double) values[1].cast(Value.DOUBLE).getValue();
				return new Value(a-b);
			}else{
				Integer a = (Integer) values[0].getValue();
				Integer b = (Integer) values[1].getValue();
				return new Value(a-b);
			}
		}
	},
	MOD {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			if(values[0].isText()||values[1].isText()){
				return Value.ZERO;
			}
			// As for DIV, a zero divisor is logged and gives ZERO.
			if(isZeroDivisor(values[1])) return Value.ZERO;
			if(values[0].isDouble()||values[1].isDouble()){
				Double a = (Double) values[0].cast(Value.DOUBLE).getValue();
				Double b = (Double) values[1].cast(Value.DOUBLE).getValue();
				// Java's remainder takes the sign of the dividend: -7 and 3 give -1, and 7.5 and 2
				// give 1.5.
				return new Value(a%b);
			}else{
				Integer a = (Integer) values[0].getValue();
				Integer b = (Integer) values[1].getValue();
				return new Value(a%b);
			}
		}
	},
	AND {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			// Both arguments are parsed before either is tested, so the second is processed even
			// when the first is already false.
			return values[0].isTrue()&&values[1].isTrue()?Value.ONE:Value.ZERO;
		}
	},
	OR {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			return values[0].isTrue()||values[1].isTrue()?Value.ONE:Value.ZERO;
		}
	},
	NOT {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			values[0].tryParse();
			// Inverts isTrue of the parsed argument, giving ONE or ZERO.
			return values[0].isTrue()?Value.ZERO:Value.ONE;
		}
	},
	GRTR {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			if(values[0].isText()||values[1].isText()){
				return Value.ZERO;
			}
			// With promotion, 2 against 1.5 compares 2.0 > 1.5 and gives ONE; text on either side
			// always gives ZERO, never a string ordering.
			if(values[0].isDouble()||values[1].isDouble()){
				Double a = (Double) values[0].cast(Value.DOUBLE).getValue();
				Double b = (Double) values[1].cast(Value.DOUBLE).getValue();
				return a>b?Value.ONE:Value.ZERO;
			}else{
				Integer a = (Integer) values[0].getValue();
				Integer b = (Integer) values[1].getValue();
				return a>b?Value.ONE:Value.ZERO;
			}
		}
	},
	SMLR {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			if(values[0].isText()||values[1].isText()){
				return Value.ZERO;
			}
			if(values[0].isDouble()||values[1].isDouble()){
				Double a = (Double) values[0].cast(Value.DOUBLE).getValue();
				Double b = (Double) values[1].cast(Value.DOUBLE).getValue();
				return a<b?Value.ONE:Value.ZERO;
			}else{
				Integer a = (Integer) values[0].getValue();
				Integer b = (Integer) values[1].getValue();
				return a<b?Value.ONE:Value.ZERO;
			}
		}
	},
	EQL {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			if(values[0].isText()||values[1].isText()){
				// Unlike GRTR and SMLR, text is not rejected here: if either side is text, both
				// are compared as strings through equalsAsString.
				return values[0].equalsAsString(values[1])?Value.ONE:Value.ZERO;
			}
			if(values[0].isDouble()||values[1].isDouble()){
				Double a = (Double) values[0].cast(Value.DOUBLE).getValue();
				Double b = (Double) values[1].cast(Value.DOUBLE).getValue();
				// Comparing the primitive values means 2 and 2.0 are equal after promotion and
				// give ONE.
				return a.doubleValue()==b.doubleValue()?Value.ONE:Value.ZERO;
			}else{
				Integer a = (Integer) values[0].getValue();
				Integer b = (Integer) values[1].getValue();
				return a.intValue()==b.intValue()?Value.ONE:Value.ZERO;
			}
		}
	},
	INT {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			values[0].tryParse();
			if(values[0].isText()){
				return Value.ZERO;
			}else if(values[0].isInteger()){
				// An integer argument is wrapped in a new Value rather than returned as the same
				// object.
				return new Value(values[0]);
			}else{
				// Any non-text, non-integer argument is read as a double and truncated toward
				// zero, so 3.9 gives 3 and -3.9 gives -3.
				return new Value((int)(double)values[0].getValue());
			}
		}
	},
	GROUP_VAL {
		@Override
		public Value calc(Value[] values) {
			// Needs at least a box name, a selector and an axis; the cmdposition form also needs a
			// command-block index before the axis.
			if(values==null||values.length<3) return Value.ZERO;
			MinecraftCommandBox box = MinecraftCommandBox.allBoxes.get(values[0].toString());
			if(box==null) return Value.ZERO;
			int[] array = null;
			// For size and position the axis is the third argument; cmdposition shifts it to the
			// fourth because the third holds the index, as in ("box","cmdposition","0","y")
			// reading y of the first command block.
			int indexOfAxisIdentifier = 2;
			if(values[1].toString().equals("size")){
				array = box.size;
			}else if(values[1].toString().equals("position")){
				array = box.pos;
			}else if(values[1].toString().equals("cmdposition")){
				indexOfAxisIdentifier = 3;
				int indexOfPosition = -1;
				try{indexOfPosition=Integer.parseInt(values[2].toString());}catch (Exception ignored){}
				// An unknown box, selector, bad index, missing or unknown axis all give Value.ZERO.
				if(indexOfPosition>=0&&indexOfPosition<box.commandblocks.size()&&values.length>3){
					array = box.commandblocks.get(indexOfPosition).pos.getArray();
				}
			}
			if(array==null){
				return Value.ZERO;
			}else{
				// The three array slots are read as x, y and z in that order.
				if(values[indexOfAxisIdentifier].toString().equals("x")){
					return new Value(array[0]);
				}else if(values[indexOfAxisIdentifier].toString().equals("y")){
					return new Value(array[1]);
				}else if(values[indexOfAxisIdentifier].toString().equals("z")){
					return new Value(array[2]);
				}
			}
			return Value.ZERO;
		}
	},
	NBT_SET {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			// With no key path there is nothing to set, so the first argument is returned
			// untouched.
			if(values.length<3) return values[0];
			Tag tag = NBTReader.readString(values[0].toString());
			// an empty byte array is replaced by an empty list carrying the same name
			if(tag!=null&&tag.getID()== NBTTagID.Byte_Array&&((Tag_Byte_Array) tag).value.length==0){
				Tag_List alternate = new Tag_List();
				alternate.name=tag.name;
				tag=alternate;
			}
			// The new value is itself parsed from NBT text, and the remaining arguments form the
			// key path, so (tag, value, "a", "b") gives keys ["a","b"].
			Tag value = NBTReader.readString(values[1].toString());
			String[] keys = new String[values.length-2];
			for(int i = 2;i<values.length;i++){
				keys[i-2]=values[i].toString();
			}
			// A failed parse of either string, or setChild reporting false, leaves the original
			// text as the result; only a successful change is written back with NBTWriter.
			if(tag!=null&&value!=null&&tag.setChild(value,keys)){
				return new Value(NBTWriter.writeString(tag));
			}else{
				return values[0];
			}
		}
	},
	NBT_REMOVE {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			// Without at least one key there is nothing to remove, so the input is returned as is.
			if(values.length<2) return values[0];
			Tag tag = NBTReader.readString(values[0].toString());
			String[] keys = new String[values.length-1];
			for(int i = 1;i<values.length;i++){
				keys[i-1]=values[i].toString();
			}
			// Keys start at the second argument here, since no new value is passed.
			if(tag!=null&&tag.removeChild(keys)){
				return new Value(NBTWriter.writeString(tag));
			}else{
				return values[0];
			}
		}
	},
	ESCAPE {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			char[] escapedString = values[0].toString().toCharArray();
			StringBuilder sb = new StringBuilder();
			// Each character is examined once, so backslashes are doubled and quotes get a leading
			// backslash without re-escaping the added ones: a"b\c becomes a\"b\\c.
			for(char c:escapedString){
				if(c=='\\'){
					sb.append("\\\\");
				}else if(c=='"'){
					sb.append("\\\"");
				}else{
					sb.append(c);
				}
			}
			return new Value(sb.toString());
		}
	},
	CALC {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			// Returns the same Value object it parsed, not a copy.
			values[0].tryParse();
			return values[0];
		}
	},
	DEF_VALUE {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			values[0].tryParse();
			values[1].tryParse();
			Value useValue = values[0];
			// A third argument selects the fallback by its truth; without it, the fallback
			// replaces the first value only when that value's text is empty, so ("", "x") gives
			// "x" and ("a", "x") gives "a".
			if(values.length>2){
				values[2].tryParse();
				if(values[2].isTrue()){
					useValue=values[1];
				}
			}else{
				if(values[0].toString().isEmpty()){
					useValue=values[1];
				}
			}
			return useValue;
		}
	},
	PARSE {
		@Override
		public Value calc(Value[] values) {
			// Exactly one argument is accepted; any other count gives ZERO.
			if(values==null||values.length!=1) return Value.ZERO;
			if(!values[0].isText()) return values[0];
			// The text is wrapped as a dummy Line so CodeHandler can classify it; only a DEFAULT
			// line has its content extracted and run through MinecraftLineParser.processLine, and
			// every other line type yields ZERO.
			Line asLine = Line.createDummyLine((EString) values[0].getValue());
			LineTypes type = CodeHandler.getLineType(asLine);
			if(type==LineTypes.DEFAULT) {
				EString content = CodeHandler.getContentFromLine(asLine.getEditedLine(), type);
				content = MinecraftLineParser.processLine(content);
				return new Value(content);
			}
			return Value.ZERO;
		}
	},
	LIST_ADD {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			// Without a new entry there is nothing to insert, so the list is returned unchanged.
			if(values.length<2) return values[0];
			if(values[0].isText()){
				EString[] list = EStringWorker.getParameters((EString)values[0].getValue(),0,true);
				// The literal "()" is forced to zero entries, whatever getParameters returns for
				// it.
				if(values[0].equalsAsString(new Value("()"))) list=new EString[0];
				if(list==null) return values[0];
				int indexOfPosition = -1;
				if(values.length>2){
					try{indexOfPosition = Integer.parseInt(values[2].toString());}catch (Exception ignored){}
				}
				// A missing, unparsable or out-of-range index appends at the end; an index equal
				// to the length is also treated as the end.
				if(indexOfPosition<0||indexOfPosition>list.length){
					indexOfPosition=list.length;
				}
				EStringBuilder esb = new EStringBuilder();
				esb.append(new EString("("));
				// skipFinal keeps a separator from being written before the first entry.
				boolean skipFinal = true;
				for(int i = 0;i<list.length;i++){
					if(!skipFinal) esb.append(new EString(";"));
					if(indexOfPosition==i){
						// insert the new entry, then revisit this index for the existing one
						esb.append((EString)values[1].getValue());
						indexOfPosition=-1;
						// Example: (a;b) with x at index 1 writes a, then x at i=1, resets the
						// index and repeats i=1 to write b, giving (a;x;b).
						i--;
					}else{
						esb.append(list[i]);
					}
					skipFinal=false;
				}
				// The end case also covers an empty list, where skipFinal is still true and the
				// result is (x) with no leading separator.
				if(indexOfPosition==list.length){
					if(!skipFinal) esb.append(new EString(";"));
					esb.append((EString)values[1].getValue());
				}
				esb.append(new EString(")"));
				return new Value(esb.toEString());
			}
			return values[0];
		}
	},
	LIST_REMOVE {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<1) return Value.ZERO;
			if(values.length<2) return values[0];
			if(values[0].isText()){
				EString[] list = EStringWorker.getParameters((EString)values[0].getValue(),0,true);
				if(values[0].equalsAsString(new Value("()"))) list=new EString[0];
				if(list==null) return values[0];
				int indexOfPosition = -1;
				try{indexOfPosition = Integer.parseInt(values[1].toString());}catch (Exception ignored){}
				// An invalid index is set to the length, which no loop index matches, so the list
				// is rebuilt with all entries kept.
				if(indexOfPosition<0||indexOfPosition>=list.length){
					indexOfPosition=list.length;
				}
				EStringBuilder esb = new EStringBuilder();
				esb.append(new EString("("));
				boolean skipFinal = true;
				for(int i = 0;i<list.length;i++){
					// Skipping the matching index drops exactly one entry: (a;b;c) with index 1
					// gives (a;c).
					if(indexOfPosition!=i){
						if(!skipFinal) esb.append(new EString(";"));
						esb.append(list[i]);
						skipFinal=false;
					}
				}
				esb.append(new EString(")"));
				return new Value(esb.toEString());
			}
			return values[0];
		}
	},
	LIST_GET {
		@Override
		public Value calc(Value[] values) {
			if(values==null||values.length<2) return Value.ZERO;
			if(values[0].isText()){
				EString[] list = EStringWorker.getParameters((EString)values[0].getValue(),0,true);
				if(values[0].equalsAsString(new Value("()"))) list=new EString[0];
				if(list==null) return Value.ZERO;
				int indexOfPosition = -1;
				try{indexOfPosition = Integer.parseInt(values[1].toString());}catch (Exception ignored){}
				// Out-of-range or unparsable indexes give ZERO; for (a;b), index 1 returns b.
				if(indexOfPosition<0||indexOfPosition>=list.length){
					return Value.ZERO;
				}
				return new Value(list[indexOfPosition]);
			}
			return Value.ZERO;
		}
	};

	public abstract Value calc(Value[] values);
	
	/**
	 * True for an integer 0 or a double equal to zero, including -0.0, and it logs the error
	 * itself, so callers only need to return ZERO; text never reaches here because DIV and MOD
	 * reject it first.
	 */
	private static boolean isZeroDivisor(Value divisor) {
		if(divisor.isDouble()&&(double)divisor.getValue()==0||
				divisor.isInteger()&&(int)divisor.getValue()==0){
			Logger.error("Division by 0");
			return true;
		}
		return false;
	}
}
