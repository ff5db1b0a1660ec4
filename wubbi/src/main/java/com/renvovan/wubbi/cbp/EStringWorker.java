/*
 * Expands post functions and parameter markers in EString lines. Scanning for brackets and ';'
 * skips escaped chars, so quoted or backslashed brackets are plain text. processFunctions finds
 * function names with lastIndexOf and reads their arguments with getParameters. It passes the
 * arguments as Value objects to the function's calc and splices the result back in through
 * replaceParameters and replace. When GROUP_VAL was used outside an ignored segment,
 * processFunctions sets StructureHandler.foundGroupFunction and records the unexpanded input in
 * functionsToRedo.
 */
package com.renvovan.wubbi.cbp;

import java.util.ArrayList;

public class EStringWorker {
    
    public static EString processFunctions(EString in){
        return processFunctions(in,false);
    }
    
    /**
     * Shared by all calls and never cleared in this class. Each entry is a clone of an input line
     * taken before any expansion.
     */
    public static ArrayList<EString> functionsToRedo=new ArrayList<>();
    
    /**
     * Each pass asks every PostFunctions name for its last occurrence ending at or before
     * startBackIndex. It keeps the one that ends furthest right; when two names end at the same
     * place, the longer one wins. startBackIndex then moves to that name's start, so later passes
     * only look further left, and the loop ends when no name is found. null or empty input gives
     * an empty EString.
     */
    public static EString processFunctions(EString in,boolean groupFunction_reDo){
        if(in==null||in.length()<=0)
        	return new EString();
        int biggestIndex=0;
        int startBackIndex=in.length()-1;
        EString originalFunctions=in.clone();
        boolean groupFunction_used=false;
        
        //not finished
        while (biggestIndex>-1) {
            biggestIndex=-1;
            
            PostFunctions bestFit=null;
            for(int f=0;f<PostFunctions.values().length;f++){
                String function=PostFunctions.values()[f].toString();
                int newIndex=in.lastIndexOf(function,startBackIndex);
                if(newIndex>-1&&(newIndex+function.length()>biggestIndex||
                        ((newIndex+function.length()==biggestIndex)&&(bestFit==null||bestFit.toString().length()<function.length())))){
                    biggestIndex=newIndex+function.length();
                    bestFit=PostFunctions.values()[f];
                }
            }
            if(biggestIndex>-1){
                //match start and end
                startBackIndex=biggestIndex-bestFit.toString().length();
                if(bestFit==PostFunctions.GROUP_VAL)
                    groupFunction_used=true;
                // strict means '(' must directly follow the name. Otherwise the result is null and
                // the text stays as it is, as it does when the '(' is never closed.
                EString[] parameters=getParameters(in,biggestIndex,true);
                // An empty array means the bracket was never closed, so the text stays as it is.
                if(parameters!=null&&parameters.length>0){//correct function after all
                    Value[] values=new Value[parameters.length];
                    for(int i=0;i<values.length;i++)
                        values[i]=new Value(parameters[i]);
                    Value got=bestFit.calc(values);
                    // Replaces everything from the name's first char through its matching ')'. The
                    // result EString has no flags, so brackets in it can be scanned by later
                    // passes.
                    in=replaceParameters(in,biggestIndex-bestFit.toString().length(), new EString(got.toString()));
                }
                //else continue searching for other @...(...)
            }
        }
        if(groupFunction_used&&
                (StructureHandler.stack_segments.isEmpty()||
                !StructureHandler.stack_segments.peek().ignore)){
        	
            StructureHandler.foundGroupFunction=true;
            functionsToRedo.add(originalFunctions);
        }
        return in;
    }
    
    /**
     * Cuts the line into text and top-level bracket groups, each group including its brackets.
     * Example: a(b(c))d gives ["a","(b(c))","d"]. A group at the very start yields an empty first
     * piece.
     */
    public static EString[] splitArroundParameters(EString in){
        if(in==null)
            return new EString[]{};
        ArrayList<EString> pieces=new ArrayList<EString>();
        int lastBreak=0;
        int nestingDepth=-1;
        
        int i;
        for(i=0;i<in.length();i++){
            if(in.escapedAt(i))
                continue;
            char c=in.charAt(i);
            switch(c){
            case '(':
                nestingDepth++;
                if(nestingDepth==0){
                    //add before ( and after )
                    pieces.add(in.substring(lastBreak,i));
                    lastBreak=i;
                }
                break;
            case ')':
                if(nestingDepth==0){
                    pieces.add(in.substring(lastBreak,i+1));
                    lastBreak=i+1;
                }
                nestingDepth--;
                break;
            }
        }
        if(lastBreak<i)
            pieces.add(in.substring(lastBreak,i));
        
        return pieces.toArray(new EString[pieces.size()]);
    }
    
    public static EString[] getParameters(EString line){
        return getParameters(line, 0,false);
    }
    
    /**
     * The split points are the first top-level '(' at or after start, each ';' at depth 0, and the
     * matching ')'. The text between neighbouring points becomes one parameter. Example:
     * "(1+2;f(3))x" gives ["1+2","f(3)"]. An unclosed '(', a ')' before any '(' or no brackets at
     * all give an empty array.
     */
    public static EString[] getParameters(EString line, int start,boolean strict){
        //@(1+2);1+2;green>>wait(3+3);<>(22)
        //( 1+2);1+2;green
        if(strict&&(line.length()<=start||line.charAt(start)!='('))
            return null;
        int level=-1;
        ArrayList<Integer> splitPoints=new ArrayList<Integer>();
        for(int i=start;i<line.length();i++){
            if(line.escapedAt(i))
                continue;
            char c=line.charAt(i);
            switch(c){
            case '(':
                level++;
                
                if(level==0)//just one splitpoint
                    splitPoints.add(i);
                break;
            case ')':
                if(level==0){//just one splitpoint
                    splitPoints.add(i);
                    i=line.length();//EXIT!
                }
                level--;
                break;
            case ';':
                if(level==0)
                    splitPoints.add(i);
                break;
           }
           if(level<-1&&i<line.length())
               return new EString[0];
        }
        
        if(level==-1&&splitPoints.size()>1){
            //try to make parameters
            EString[] parameters=new EString[splitPoints.size()-1];
            for(int p=0;p<splitPoints.size()-1;p++)
                parameters[p]=line.substring(splitPoints.get(p)+1,splitPoints.get(p+1));
            return parameters;
        }
        
        return new EString[0];
    }
    
    /**
     * Example: in "xf(a(b))y" with start 1, end becomes the ')' at 7, so in replaces "f(a(b))". If
     * nothing closes at depth 0, end stays at start and only the one char at start is replaced.
     */
    public static EString replaceParameters(EString line, int start, EString in){
        int end=start;
        int level=-1;
        
        for(int i=start;i<line.length();i++){
            if(line.escapedAt(i))
                continue;
            char c=line.charAt(i);
            switch(c){
            case '(':
                level++;
                break;
            case ')':
                if(level==0){
                    //add before ( and after )
                    end=i;
                    i=line.length();//EXIT!
                }
                level--;
                break;
            }
        }
        return replace(line, start, end+1, in);
    }
    
    /**
     * @return 1st=startIndex, 2nd=endIndex (part of the parameters)
     */
    public static int[] getParameterIndices(EString line, int start){
        // start moves to the opening '(' and end to its closing ')', so both returned indices
        // point at the brackets. null comes back when nothing closes.
        int end=start;
        int level=-1;
        
        for(int i=start;i<line.length();i++){
            if(line.escapedAt(i))
                continue;
            char c=line.charAt(i);
            switch(c){
            case '(':
                level++;
                if(level==0)
                    start=i;
                break;
            case ')':
                if(level==0){
                    //add before ( and after )
                    end=i;
                    i=line.length();//EXIT!
                }
                level--;
                break;
            }
        }
        if(start>=end)
            return null;
        return new int[]{start,end};
    }
    
    /**
     * Built through EStringBuilder, so the escape flags of the kept parts and of the replacement
     * are preserved.
     */
    public static EString replace(EString whole, int start, int end, EString replacement){
        EStringBuilder eb=new EStringBuilder();
        eb.append(whole.substring(0, start));
        eb.append(replacement);
        eb.append(whole.substring(end,whole.length()));
        return eb.toEString();
    }
    
     /**
      * Removes every PARAMARKER match that lies outside escaped text by splitting on it and
      * joining the pieces.
      */
     public static EString removeLeftoverParameters(EString line){
        EStringBuilder eb=new EStringBuilder();
        EString[] ps=line.split(RegularExpression.PARAMARKER);
        for(EString p:ps)
            eb.append(p);
        return eb.toEString();
    }
    
    public static EString applyGivenParameters(EString line, EString[] parameters){
        return applyGivenParameters(line,parameters, 0);
    }
    
    /**
     * Splitting with keepDelimiter makes ps alternate between text and marker, so even slots are
     * copied and odd slots are markers. A marker whose second number equals level is replaced.
     * Index n in range becomes parameters[n]; -1 becomes the parameter count; -2 becomes all
     * parameters joined by ';' in brackets. Other markers stay as they are.
     */
    public static EString applyGivenParameters(EString line, EString[] parameters, int level){
        EStringBuilder eb=new EStringBuilder();
        
        EString[] ps=line.split(RegularExpression.PARAMARKER,true);
        for(int i=0;i<ps.length;i+=2){
            eb.append(ps[i]);
            if(i+1<ps.length){
                int[] indices=getParameterMarkerIndices(ps[i+1]);
                if(parameters!=null&&indices[0]>=0&&indices[0]<parameters.length&&indices[1]==level)
                    eb.append(parameters[indices[0]]);
                else if(parameters!=null&&indices[1]==level&&(indices[0]==-1||indices[0]==-2)){
                    if(indices[0]==-1){
                        eb.append(new EString(parameters.length+""));
                    }else{
                        eb.append(new EString("("));
                        for(int j=0;j<parameters.length;j++){
                            if(j>0)
                                eb.append(new EString(";"));
                            eb.append(parameters[j]);
                        }
                        eb.append(new EString(")"));
                    }
                }else
                    eb.append(ps[i+1]);
            }
        }
        return eb.toEString();
    }
    
    /**
     * Parses the text from the second char up to the first '|' and the text after it up to the
     * last char. Example: [2|0] gives {2,0}. A failed first parse leaves -1, which
     * applyGivenParameters treats as a count request; a failed second parse leaves 0.
     */
    public static int[] getParameterMarkerIndices(EString marker){
        int[] index=new int[2];
        index[0]=-1;
        
        String s_mrkr=marker.toString();
        int splitPoint=s_mrkr.indexOf('|',1);
        try{
            index[0]=Integer.parseInt(s_mrkr.substring(1,splitPoint));
        }catch(Exception ex){
            if(Main.exception_output)
                Main.ALL_EXCEPTIONS.add(ex);
        }
        
        if(splitPoint<s_mrkr.length()-1){
            try{
                index[1]=Integer.parseInt(s_mrkr.substring(splitPoint+1,s_mrkr.length()-1));
            }catch(Exception ex){}
        }
        
        return index;
    }
}
