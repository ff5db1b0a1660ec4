package com.renvovan.wubbi.cbp;

import com.renvovan.wubbi.nbt.NBTReader;
import com.renvovan.wubbi.nbt.Tag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Here, all regular expression are stored. The patterns (which contain the regex
 * expressions) are then used to generate matches (with a string) and to count how often
 * which group occours, etc.
 */
public enum RegularExpression
{
	//General Stuff
	WHITESPACE											("\\s+"),
	LEADING_WHITESPACE									("^\\s+.*"),
	/**
	 * With matches() the whole input must be the keyword plus at most one whitespace character, so
	 * "DEFINE x" fails; use match() with find() or lookingAt() to test a line prefix.
	 */
	CMD_DEFINE											("^DEFINE(\\s|$)"),
	CMD_UNDEFINE										("^UNDEFINE(\\s|$)"),
	CMD_SET												("^SET(\\s|$)"),
	CMD_UNSET											("^UNSET(\\s|$)"),
	CMD_IF												("^IF(\\s|$)"),
	CMD_FUNC											("^FUNC(\\s|$)"),
	CMD_LOOP											("^LOOP(\\s|$)"),
	/**
	 * Unlike the other commands, IMPORT needs a following whitespace, so a bare "IMPORT" never
	 * matches.
	 */
	CMD_IMPORT											("^IMPORT\\s"),
	CMD_END												("^END(\\s|$)"),
	CMD_USE												("^USE(\\s|$)"),
	CMD_UNUSE											("^UNUSE(\\s|$)"),
	
	CMD_CONDITION_BLOCK_START							("^CONSTART(\\s|$)"),
	CMD_CONDITION_BLOCK_STOP							("^CONEND(\\s|$)"),
	CMD_CONDITION_LINE									("^CONDITION(\\s|$)"),
	CMD_DEBUG											("^DEBUG(\\s|$)"),

	PARAMETERS											("\\([^;]*?(;[^;]*?)*?\\)"),
	PARAMARKER											("\\|-?\\d+\\|(-?\\d+\\|)?"),//match parameter markers regarding to the pattern "|x|" or "|x|y|", where x is the function and y the parameter
	
	OPERATION_STANDALONE								("^((><)|([+\\-*/%<>=]=?))$"),//Something can only be an operation if nothing else follows or precedes it
	OPERATION											("(><)|([+\\-*/%<>=]=?)"),
	SELECTOR_OPERATION									("([<>]=?)|="),
	
	//Interpretation
	ABS_NUMBER											("[+-]?\\d+(\\.\\d+)?"),
	SELECTOR											("^@[apre](\\[.*\\])?$"),
	SELECTOR_SPLITTER									("@[apre](\\[.*?\\])?"),
	TAB													("^\\t+"),
	NBT													("\\{.*\\}"),
	REL_NUMBER											("~([+-]?\\d+(\\.\\d+)?)?"),
	ID													("\\w+:\\w+"),//ID: <word>:<word>
	PATH												("\\w+(\\.\\w+)+"),//PATH: namespace.(namespaces.)<word> (like java packages)
	
	/**
	 * A lone "~" is also accepted. Other examples that match: "3", "~", "~-2.5x", "+1.0z".
	 */
	NUMBER												("^(~?([+-]?\\d+(\\.\\d+)?)[xyz]?)|~$"),
	INT_NUMBER											("^[+-]?\\d+$"),
	ADAPT_NUMBER										("~?([+-]?\\d+(\\.\\d+)?)[xyz]"),
	
	//Binds
	SBRACKETS											("\\[|\\]"),
	COMMA												(","),
	
	//-------notice: the targeted selector arguments are extracted previously, so there won't be any "c=1,name=Example" (not even with whitespaces)
	//Selector Arguments
	ARGUMENT_NUMBER										("^\\d+"), 
	ARGUMENT_TEAM										("^team=!?.*"),
	ARGUMENT_SPLIT_TYPE									("type=!?[^,\\]]+"),//to be sure not to split the string by them "starts with ','"
	ARGUMENT_SCORE										("^score_.+(_min)?"),
	ARGUMENT_NOTEAM_NOSCORE								("^([xyzrmcl]|(name)|(type)|(tag)|([rl]m)|(d[xyz])|(((rx)|(ry))m?))=!?.*"),
	
	//JSON
	JSON_SPLIT											("\\{.*\\}"),
	JSON												("^\\{.*\\}$")
	
	;
	
	private Pattern pattern;
	
	private RegularExpression(String regex)
	{
		// Each pattern is compiled once, when the enum is loaded.
		pattern = Pattern.compile(regex);
	}
	
	public boolean matches(CharSequence toMatch)
	{
		// For JSON the regex is ignored. Only input that NBTReader parses into a non-single-value
		// tag counts. Input starting with "minecraft:" and the words "true" and "false" are always
		// rejected.
		if(this == JSON)//special: interpret the possible JSON using the NBTReader
		{
			String s = toMatch.toString();
			//No JSON when this
			if(s.startsWith("minecraft:"))
				return false;
			if(s.equals("true") || s.equals("false"))
				return false;
			
			//check if NBTReader can convert it
			Tag json = NBTReader.readString(toMatch.toString());
			if(json == null || json.isSingleValue())
				return false;
			
			return true;//everything accepted
		}
		
		return pattern.matcher(toMatch).matches();
	}
	
	/**
	 * Returns a new Matcher on every call. For JSON this uses the plain regex, not the NBTReader
	 * check in matches().
	 */
	public Matcher match(CharSequence toMatch)
	{
		return pattern.matcher(toMatch);
	}
	
	public Pattern pattern()
	{
		return pattern;
	}
	
	public static final String[] COMMANDS = 
		{
				"gamemode",
				"entitydata",
				"give",
				"scoreboard",
				"stats",
				"tp",
				"worldborder",
				"kill",
				"spreadplayers",
				"xp",
				"difficulty",
				"debug",
				"gamerule",
				"clear",
				"particle",
				"title",
				"time",
				"help",
				"defaultgamemode",
				"weather",
				"me",
				"tell",
				"publish",
				"replaceitem",
				"clone",
				"trigger",
				"execute",
				"achievement",
				"tellraw",
				"testforblock",
				"seed",
				"fill",
				"blockdata",
				"playsound",
				"msg",
				"spawnpoint",
				"setblock",
				"w",
				"toggledownfall",
				"effect",
				"testforblocks",
				"setworldspawn",
				"say",
				"summon",
				"testfor",
				"enchant"
				
		};
	/**
	 * The name must equal a listed command exactly, with case and whitespace counted, so "Give" or
	 * "give " returns false.
	 */
	public static boolean matchesCommand(CharSequence sequence)
	{
		String seq = sequence.toString();

		for(String command : COMMANDS)
			if(seq.equals(command))
				return true;
		
		return false;
	}
}
