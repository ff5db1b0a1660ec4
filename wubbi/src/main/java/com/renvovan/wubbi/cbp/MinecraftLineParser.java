package com.renvovan.wubbi.cbp;

import com.renvovan.wubbi.minecraftdata.NameIDTranslatorBlocks;
import com.renvovan.wubbi.nbt.NBTReader;
import com.renvovan.wubbi.nbt.Tag;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Static class with methods to process/parse lines of MC command code to that
 * of the custom version. The parsing is adapted to the features of
 * {@link AdvancedCommandProcessor}.<br>
 * <br>
 * Has several additional static fields that store parse data.
 */
public class MinecraftLineParser {

	/**
	 * Objective hidden from the user and used by ACP.
	 */
	public static EString const_objective = new EString("CONST");

	/**
	 * Selector that refers to the parsed command itself.
	 */
	public static EString selector_me = new EString("@e[c=1,r=1,type]");

	/**
	 * Default objective is the scoreboard.dummy one.
	 */
	public final static EString default_objective = new EString("dummy");

	/**
	 * Constants that have been used in this call using variable references.
	 */
	public static HashSet<EString> const_values = new HashSet<EString>();
	/**
	 * Objectives that have been used in this call.
	 */
	public static HashSet<EString> objectives = new HashSet<EString>();
	/**
	 * Objectives that are of type trigger that have been used in this call.
	 */
	public static HashSet<EString> trigger = new HashSet<EString>();

	/**
	 * Teams that have been used in this call.
	 */
	public static HashSet<EString> teams = new HashSet<EString>();

	/**
	 * Names already warned about, so each overlong name is warned once; nothing here clears these
	 * lists.
	 */
	public static ArrayList<String> warnedTeams = new ArrayList<String>();
	public static ArrayList<String> warnedObjectives = new ArrayList<String>();

	/**
	 * Marks a team name as used.
	 * 
	 * @param team
	 *            team name
	 */
	public static void addTeam(EString team) {

		// Null and empty names are ignored.
		if (team != null && team.length() > 0){

			// Names over 16 characters are still recorded; the warning is the only effect.
			if (team.length() > 16){
				if (!warnedTeams.contains(team.toString())){
					Logger.warning("Team name bigger than 16 characters: " + team);
					warnedTeams.add(team.toString());
				}
			}

			teams.add(team);
		}
	}

	/**
	 * Marks an objective name as used.
	 * 
	 * @param objective
	 *            objective name
	 */
	public static void addObjective(EString objective) {
		addObjective(objective, false);
	}

	/**
	 * Marks an objective name as used.
	 * 
	 * @param objective
	 *            objective name
	 * @param isTrigger
	 *            if the objective is a trigger
	 */
	public static void addObjective(EString objective, boolean isTrigger) {
		if (objective != null && objective.length() > 0) {

			if (objective.length() > 16) {
				if (!warnedObjectives.contains(objective.toString())) {
					Logger.warning("Objective name bigger than 16 characters: " + objective);
					warnedObjectives.add(objective.toString());
				}
			}
			objectives.add(objective);
			// Trigger objectives are kept in both sets.
			if (isTrigger)
				trigger.add(objective);
		}
	}

	/**
	 * Reference to previously used type in a selector.
	 */
	private static String lastUsedType = null;

	/**
	 * Adapts the MC selector to the features of the custom parser. Works the
	 * same way as process command, just for a selector.
	 * 
	 * @param selector
	 *            MC selector
	 * @return adapted selector
	 */
	public static EString translateSelector(EString selector) {
		// Passes the type left behind by the previously translated selector; it is read here
		// before the other overload resets it.
		return translateSelector(selector, lastUsedType);
	}

	/**
	 * Adapts the MC selector to the features of the custom parser. Works the
	 * same way as process command, just for a selector. This version forces a
	 * type in for the case a selector doesn't define a type or context
	 * dependent commands (e.g <code>/me</code> or <code>//</code>), they use
	 * the previous selector's type.
	 * 
	 * @param selector
	 *            MC selector
	 * @param useType
	 *            type to force
	 * @return adapted selector
	 */
	public static EString translateSelector(EString selector, String useType) {
		// Cleared first so that after this call lastUsedType holds only this selector's type,
		// which the next selector may inherit.
		lastUsedType = null;
		EString seperated[] = selector.split(RegularExpression.SBRACKETS);
		if (seperated.length > 0 && (seperated[0].equals("@a") || seperated[0].equals("@p"))) {
			lastUsedType = "Player";
		}
		if (seperated.length < 2) {
			return selector;
		}
		EString[] arguments = seperated[1].split(RegularExpression.COMMA);
		ArrayList<EString> argsList = new ArrayList<>();

		boolean hasShortenedLocation = false;
		// When the first four arguments are all numbers they are positional values and are copied
		// untouched by the i < 4 branch.
		if (arguments.length > 3 && arguments[0].matches(RegularExpression.ARGUMENT_NUMBER)
				&& arguments[1].matches(RegularExpression.ARGUMENT_NUMBER)
				&& arguments[2].matches(RegularExpression.ARGUMENT_NUMBER)
				&& arguments[3].matches(RegularExpression.ARGUMENT_NUMBER)) {
			hasShortenedLocation = true;
		}

		for (int i = 0; i < arguments.length; i++) {
			EString argument = arguments[i];
			// A bare "type" argument is a placeholder. It becomes "type=" plus the forced type, or
			// is dropped when no type is known.
			if (argument.equals("type")) {
				if (useType != null) {
					argsList.add(new EString("type=" + useType));
				}
			} else if (hasShortenedLocation && i < 4) {
				argsList.add(argument);
			} else if (argument.matches(RegularExpression.ARGUMENT_NOTEAM_NOSCORE)) {
				argsList.add(argument);
				if (argument.startsWith("type=")) {
					// Drops the five characters of "type=", so "type=Zombie" stores "Zombie".
					lastUsedType = argument.substring(5, argument.length()).toString();
				}
			} else if (argument.matches(RegularExpression.ARGUMENT_TEAM)) {
				EString[] teamsplit = argument.split(RegularExpression.OPERATION);
				if (teamsplit.length > 1) {
					// A negated team such as "!red" is recorded as "red".
					if (teamsplit[1].charAt(0) == '!') {
						addTeam(teamsplit[1].substring(1, teamsplit[1].length()));
					} else {
						addTeam(teamsplit[1]);
					}
				}
				argsList.add(argument);
			} else {
				// The split keeps the operators, so a range reads name, op, value, op, value. For
				// example "kills>2<10" gives kills, >, 2, <, 10 and becomes
				// "score_kills_min=3,score_kills=9".
				EString[] scoresplit = argument.split(RegularExpression.SELECTOR_OPERATION, true);
				EString newEString = argument;

				if (scoresplit.length > 2) {

					if (!scoresplit[0].matches(RegularExpression.ARGUMENT_SCORE)) {
						String name = scoresplit[0].toString();
						String operation = scoresplit[1].toString();
						String value = scoresplit[2].toString();

						String complete = null;
						// more records which bound the first comparison set: 1 for an upper bound,
						// 2 for a lower one, 0 for "=". A second comparison is applied only when
						// it supplies the opposite bound.
						int more = 0;

						Integer v = null;
						try {
							v = Integer.parseInt(value);
						} catch (Exception e) {
						}
						// A value that is not an int leaves complete null, so the argument is kept
						// unchanged and no objective is recorded.
						if (v != null) {
							if (operation.equals("<")) {
								// Strict comparisons become inclusive bounds by shifting one, so
								// "<5" yields "score_x=4" and ">5" yields "score_x_min=6".
								complete = "score_" + name + "=" + (v - 1);
								more = 1;
							} else if (operation.equals("<=")) {
								complete = "score_" + name + "=" + v;
								more = 1;
							} else if (operation.equals(">")) {
								complete = "score_" + name + "_min=" + (v + 1);
								more = 2;
							} else if (operation.equals(">=")) {
								complete = "score_" + name + "_min=" + v;
								more = 2;
							} else if (operation.equals("=")) {
								complete = "score_" + name + "_min=" + v + ",score_" + name + "=" + v;
							}

							if (scoresplit.length > 4 && more > 0) {
								operation = scoresplit[3].toString();
								value = scoresplit[4].toString();

								v = null;
								try {
									v = Integer.parseInt(value);
								} catch (Exception e) {
								}
								if (v != null) {

									if (operation.equals("<") && more == 2) {
										complete += ",score_" + name + "=" + (v - 1);
									} else if (operation.equals("<=") && more == 2) {
										complete += ",score_" + name + "=" + v;
									} else if (operation.equals(">") && more == 1) {
										complete += ",score_" + name + "_min=" + (v + 1);
									} else if (operation.equals(">=") && more == 1) {
										complete += ",score_" + name + "_min=" + v;
									}

								}
							}
						}

						if (complete != null) {
							newEString = new EString(complete);
							addObjective(new EString(name));
						}
					} else {
						// Arguments already in score_ form only register their objective. The six
						// characters of "score_" and the four of "_min" are cut, so
						// "score_kills_min" records "kills".
						if (scoresplit[0].toString().endsWith("_min"))
							addObjective(scoresplit[0].substring(6, scoresplit[0].length() - 4));
						else
							addObjective(scoresplit[0].substring(6, scoresplit[0].length()));
					}
					argsList.add(newEString);
				} else {
					// An argument with no comparison operator is taken as a tag name, so "boss"
					// becomes "tag=boss".
					argsList.add(new EString("tag=" + newEString));
				}
			}
		}
		// If every argument was dropped, the selector is rebuilt without brackets.
		EStringBuilder eb = new EStringBuilder();
		eb.append(seperated[0]);
		if (argsList.size() > 0) {
			eb.append(new EString("["));
			for (int i = 0; i < argsList.size(); i++) {
				if (i > 0) {
					eb.append(new EString(","));
				}
				eb.append(argsList.get(i));
			}
			eb.append(new EString("]"));
		}
		return eb.toEString();
	}

	/**
	 * Adapts the MC code to meet the requirements for the custom parser. When
	 * unable to parse a command, the command will be sent virtually through
	 * (except for some basic operations). <br>
	 * There is a limit to how well it can adapt a command as it has to parse
	 * each command independent of others for that it constantly has to check
	 * the next few inputs for certain operations. A operation has the following
	 * pattern:<br>
	 * <code>[context param] SELECTOR [param] OPERATION [param] [param] [params]
	 * </code> <br>
	 * Possible operations:
	 * 
	 * <pre>
	 * SELECTOR +/-/= NUMBER [JSON formatted item] Direct scoreboard operation
	 * SELECTOR ID/VARIABLE VALUE Constant scoreboard operation
	 * SELECTOR OBJECTIVE = SELECTOR OBJECTIVE Objective scoreboard operation
	 * /COMMAND [params] Minecraft command will be simply send out
	 * SELECTOR []* any minecraft executable command
	 * </pre>
	 * 
	 * Potential parse errors: Using a variable of a not declared objective
	 * before the scoreboard operation that initializes the variable might not
	 * be detected, means the flow of the code would be interpreted/executed
	 * differently by the parser and the minecraft scoreboard.
	 * 
	 * @param line
	 *            command to process
	 * @return adapted line
	 */
	public static EString processLine(EString line) {
		// Null lines, empty lines and lines starting with ':' pass through unchanged.
		if (line == null || line.length() < 1 || line.charAt(0) == ':') {
			return line;
		}

		// A line whose every character is escaped is returned as is. Empty lines were already
		// returned, so this loop sees at least one character.
		boolean fullyEscapedLine = true;
		for (int i = 0; i < line.length(); i++) {
			if (!line.escapedAt(i)) {
				fullyEscapedLine = false;
				break;
			}
		}

		if (fullyEscapedLine) {
			return line;
		}

		// When the line splits into exactly two pieces, only the first is split on whitespace and
		// the second is kept as one token, so spaces inside it do not break it up.
		EString[] jsonSplit = line.split(RegularExpression.JSON_SPLIT.pattern(), true, -1, true);
		EString splitted[] = null;
		if (jsonSplit.length == 2) {
			EString[] prejson = jsonSplit[0].split(RegularExpression.WHITESPACE);
			splitted = new EString[prejson.length + 1];
			for (int i = 0; i < splitted.length - 1; i++) {
				splitted[i] = prejson[i];
			}
			splitted[splitted.length - 1] = jsonSplit[1];
		} else {
			splitted = line.split(RegularExpression.WHITESPACE);
		}

		ArrayList<EString> list = new ArrayList<EString>();
		for (EString es : splitted) {
			// Empty tokens from repeated whitespace are dropped.
			if (es.length() >= 1) {
				if (es.matches(RegularExpression.SELECTOR)) {
					list.add(translateSelector(es));
				} else if (es.matches(RegularExpression.JSON)) {
					// Reset so the first selector inside the JSON does not inherit a type from an
					// earlier token; later selectors in it inherit from the one before.
					lastUsedType = null;
					EString[] opSplit = es.split(RegularExpression.SELECTOR_SPLITTER, true);
					EStringBuilder eb = new EStringBuilder();
					for (int i = 0; i < opSplit.length; i++) {
						// The selector splitter keeps its matches at odd indexes; even indexes
						// hold the text between them.
						if (i % 2 == 0) {
							eb.append(opSplit[i]);
						} else {
							EString t = translateSelector(opSplit[i]);
							eb.append(t);
						}
					}

					// The JSON with its translated selectors is read back through the NBT reader
					// and the token is replaced by the re-serialized form.
					Tag json = NBTReader.readString(eb.toEString().toString());
					list.add(new EString(json.toStringPayload()));

				} else {
					list.add(es);
				}
			}
		}

		EString[] parts = list.toArray(new EString[list.size()]);

		ArrayList<EString> parsed = parseLine(parts, 0, null, null);

		EStringBuilder eb = new EStringBuilder();
		EString space = new EString(" ");

		for (int i = 0; i < parsed.size(); i++) {
			if (i > 0) {
				eb.append(space);
			}
			eb.append(parsed.get(i));
		}

		return eb.toEString();
	}

	/**
	 * Reads the selector and retrieved the type used.
	 * 
	 * @param selector
	 *            selector to parse
	 * @return use type or null if undefined
	 */
	private static EString getExecutorType(EString selector) {
		if (selector.startsWith("@a") || selector.startsWith("@p")) {
			return new EString("Player");
		} else {
			// Exactly three pieces means a single type argument was found. Its five-character
			// "type=" prefix is cut, so "type=Cow" gives "Cow".
			EString[] splitted = selector.split(RegularExpression.ARGUMENT_SPLIT_TYPE, true);
			if (splitted.length == 3) {
				return splitted[1].substring(5, splitted[1].length());
			}
		}
		return null;
	}

	/**
	 * Returns the selector that references the virtual executing entity by
	 * filtering it out using the specified type.
	 * 
	 * @param typeLimit
	 *            type to limit to
	 * @return adapted selector
	 */
	private static EString getSelfRefSelector(EString typeLimit) {
		EString adaptedSelector = selector_me;
		String selector = selector_me.toString();
		String type = "";
		if (typeLimit != null) {
			type = "type=" + typeLimit.toString();
		}

		// Fills the bare "type" placeholder of selector_me, so "@e[c=1,r=1,type]" with "Zombie"
		// becomes "@e[c=1,r=1,type=Zombie]". With no type, the placeholder is replaced by an empty
		// string; a selector without a placeholder is returned unchanged.
		if (selector.contains("type]")) {
			adaptedSelector = new EString(selector.replaceAll("type\\]", type + "]"));
		} else if (selector.contains("type,")) {
			adaptedSelector = new EString(selector.replaceAll("type,", type + ","));
		}

		return adaptedSelector;
	}

	/**
	 * Recursive implementation of the parsing. Depending on the current
	 * token/EString it calls sub methods to check for the availability of
	 * sub-structures.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position in parts
	 * @param eb
	 *            eb where to store parts output
	 * @param executorType
	 *            type to force at the executing entity
	 * @return eb
	 */
	public static ArrayList<EString> parseLine(EString[] parts, int from, ArrayList<EString> eb,
			EString executorType) {
		if (parts == null) {
			return null;
		}
		if (eb == null) {
			eb = new ArrayList<EString>();
		}

		if (parts.length > from) {

			if (parts[from].matches(RegularExpression.SELECTOR)) {
				// The leading selector's type becomes the executor type for the rest of the line,
				// so later bare operations target entities of that type.
				executorType = getExecutorType(parts[from]);

				EString selector = parts[from];

				EString[] execute_coor = null;
				EString detect_id = null;
				EString detect_value = null;
				EString[] detect_coor = null;

				// After the selector, the optional parts must come in this order: three execute
				// coordinates, then a block id, its data value and three detect coordinates.
				from++;

				if (has_execute_coor(parts, from)) {
					execute_coor = new EString[3];
					for (int i = 0; i < 3; i++) {
						execute_coor[i] = parts[from + i];
					}
					from += 3;
				}

				if (has_detect_id(parts, from)) {
					detect_id = parts[from];
					from++;

					if (has_detect_value(parts, from)) {
						detect_value = parts[from];
						from++;
					}

					if (has_detect_coor(parts, from)) {
						detect_coor = new EString[3];
						for (int i = 0; i < 3; i++) {
							detect_coor[i] = parts[from + i];
						}
						from += 3;
					}
				}

				// scoreboard command
				// SELECTOR +/-/= NUMBER [json]
				if (detect_id == null && is_direct_scoreboard_operation(parts, from)) {
					performDirect(parts, from, eb, selector);
					// SELECTOR ID/VARIABLE NUMBER
				} else if (detect_id == null && is_constant_scoreboard_operation(parts, from)) {
					performConst(parts, from, eb, selector);
					// SELECTOR a/r +/- [json]
				} else if (detect_id == null && is_tag_operation(parts, from)) {
					performTag(parts, from, eb, selector);
					// SELECTOR trigger/enable
				} else if (detect_id == null && is_trigger_operation(parts, from)) {
					performTrigger(parts, from, eb, selector);
					// any other command
				} else {
					if (execute_coor == null) {
						// if the execute coordinates have been omitted,
						// re-insert them using ~ ~ ~
						execute_coor = new EString[3];
						for (int i = 0; i < 3; i++) {
							execute_coor[i] = new EString("~");
						}
					}

					eb.add(new EString("execute"));
					eb.add(selector);
					for (int i = 0; i < 3; i++) {
						eb.add(execute_coor[i]);
					}
					if (detect_id != null) {
						if (detect_value == null) {
							// if the detect value has been omitted, re-insert it using -1
							detect_value = new EString("-1");
						}
						if (detect_coor == null) {
							// if the detect coordinates have been omitted,
							// re-insert them using ~ ~ ~
							detect_coor = new EString[3];
							for (int i = 0; i < 3; i++) {
								detect_coor[i] = new EString("~");
							}
						}
						// The input gives id, value, coordinates; the output reorders them to
						// detect x y z id value.
						eb.add(new EString("detect"));
						for (int i = 0; i < 3; i++) {
							eb.add(detect_coor[i]);
						}
						eb.add(detect_id);
						eb.add(detect_value);
					}

					// The rest of the line is parsed as the executed sub-command with this
					// selector's type, so shorthands there use the self-referencing selector.
					eb = parseLine(parts, from, eb, executorType);
				}
			} else if (RegularExpression.matchesCommand(parts[from])) {

				// Vanilla scoreboard commands are copied through but first scanned to record
				// objectives and teams at fixed token positions. For example "scoreboard
				// objectives add NAME CRITERIA" reads NAME at from + 3 and marks it a trigger when
				// CRITERIA is "trigger".
				if (parts[from].toString().equals("scoreboard")) {
					if (parts.length > from + 1) {
						if (parts[from + 1].toString().equals("objectives")) {
							if (parts.length > from + 2) {
								if (parts[from + 2].toString().equals("add") ||
										parts[from + 2].toString().equals("remove")) {
									if (parts.length > from + 4) {
										addObjective(parts[from + 3], parts[from + 4].equals("trigger"));
									}
								} else if (parts[from + 2].toString().equals("setdisplay")) {
									if (parts.length > from + 4) {
										addObjective(parts[from + 4]);
									}
								}

							}
						} else if (parts[from + 1].toString().equals("teams")) {
							if (parts.length > from + 3) {
								// For "leave" the token at from + 3 is a player, not a team.
								if (!parts[from + 2].toString().equals("leave")) {
									addTeam(parts[from + 3]);
								}
							}
						} else if (parts[from + 1].toString().equals("players")) {
							if (parts.length > from + 2) {
								if (parts[from + 2].toString().equals("reset")) {
									if (parts.length > from + 4) {
										addObjective(parts[from + 4]);
									}
								} else if (parts[from + 2].toString().equals("operation")) {
									// In "players operation TARGET OBJ OP SOURCE OBJ" the
									// objectives sit at from + 4 and from + 7.
									if (parts.length > from + 7) {
										addObjective(parts[from + 4]);
										addObjective(parts[from + 7]);
									}
								} else if (parts.length > from + 4) {
									addObjective(parts[from + 4]);
								}
							}
						}
					}
				} else if (parts[from].toString().equals("stats")) {
					if (parts.length > from + 1) {
						if (parts[from + 1].toString().equals("block")) {
							// "stats block x y z set STAT SELECTOR OBJ" puts the objective at from
							// + 8; "stats entity SELECTOR set STAT SELECTOR OBJ" puts it at from +
							// 6.
							if (parts.length > from + 8) {
								addObjective(parts[from + 8]);
							}
						} else if (parts[from + 1].toString().equals("entity")) {
							if (parts.length > from + 6) {
								addObjective(parts[from + 6]);
							}
						}
					}
				} else if (parts[from].toString().equals("trigger")) {
					if (parts.length > from + 1) {
						addObjective(parts[from + 1], true);
					}
				}

				// Minecraft command
				if (!parts[from].toString().equals("execute")) {
					for (int i = from; i < parts.length; i++) {
						eb.add(parts[i]);
					}
					return eb;
				}

				if (parts.length > from + 1) {
					executorType = getExecutorType(parts[from + 1]);
				} else {
					executorType = null;
				}
				// "execute SEL x y z detect x y z id value" takes eleven tokens and plain "execute
				// SEL x y z" takes five. The remainder is parsed as the nested command.
				if (parts.length > from + 5 && parts[from + 5].toString().equals("detect")) {
					for (int i = from; i < from + 11 && i < parts.length; i++) {
						eb.add(parts[i]);
					}
					eb = parseLine(parts, from + 11, eb, executorType);
				} else {
					for (int i = from; i < from + 5 && i < parts.length; i++) {
						eb.add(parts[i]);
					}
					eb = parseLine(parts, from + 5, eb, executorType);
				}

				// scoreboard command; no selector
				// +/-/= NUMBER [json]
			} else if (is_direct_scoreboard_operation(parts, from)) {
				performDirect(parts, from, eb, getSelfRefSelector(executorType));
				// ID/VARIABLE NUMBER
			} else if (is_constant_scoreboard_operation(parts, from)) {
				performConst(parts, from, eb, getSelfRefSelector(executorType));
				// a/r +/- [json]
			} else if (is_tag_operation(parts, from)) {
				performTag(parts, from, eb, getSelfRefSelector(executorType));
				// trigger/enable
			} else if (is_trigger_operation(parts, from)) {
				performTrigger(parts, from, eb, getSelfRefSelector(executorType));
				// OBJECTIVE OBJECTIVE
			} else if (from > 0 && is_objective_self_scoreboard_operation(parts, from)) {
				eb.add(new EString("scoreboard players operation"));
				eb.add(getSelfRefSelector(executorType));
				eb.add(parts[from]);
				// A single-character operator other than "=", "<" or ">" gets "=" appended, so "+"
				// becomes "+=" and "%" becomes "%="; two-character operators are kept.
				if (parts[from + 1].length() < 2 && parts[from + 1].charAt(0) != '=' && parts[from + 1].charAt(0) != '<'
						&& parts[from + 1].charAt(0) != '>') {
					EString op = new EString(2);
					op.set(parts[from + 1].charAt(0), 0);
					op.set('=', 1);
					eb.add(op);
				} else {
					eb.add(parts[from + 1]);
				}
				eb.add(getSelfRefSelector(executorType));
				eb.add(parts[from + 2]);

				addObjective(parts[from]);
				addObjective(parts[from + 2]);

				// OBJECTIVE OBJECTIVE OBJECTIVE
			} else if (is_objective_other_scoreboard_operation(parts, from)) {
				performOther(parts, from, eb, getSelfRefSelector(executorType), parts[from + 2]);
			} else {
				// Reached when the line is used up; the loop never runs and the collected output
				// is returned.
				if (from >= parts.length) {
					for (; from < parts.length; from++) {
						eb.add(parts[from]);
					}
					return eb;
				}

				// Otherwise the first token is taken as an explicit target name for the operation
				// that follows.
				EString name = parts[from];

				from++;

				// scoreboard command
				// NAME +/-/= NUMBER [json]
				if (is_direct_scoreboard_operation(parts, from)) {
					performDirect(parts, from, eb, name);
					// NAME ID/VARIABLE NUMBER
				} else if (is_constant_scoreboard_operation(parts, from)) {
					performConst(parts, from, eb, name);
					// NAME a/r +/- [json]
				} else if (is_tag_operation(parts, from)) {
					performTag(parts, from, eb, name);
					// NAME trigger/enable
				} else if (is_trigger_operation(parts, from)) {
					performTrigger(parts, from, eb, name);
					// NAME OBJECTIVE OBJECTIVE
				} else if (is_objective_self_scoreboard_operation(parts, from)) {
					eb.add(new EString("scoreboard players operation"));
					eb.add(name);
					eb.add(parts[from]);
					if (parts[from + 1].length() < 2 && parts[from + 1].charAt(0) != '='
							&& parts[from + 1].charAt(0) != '<' && parts[from + 1].charAt(0) != '>') {
						EString op = new EString(2);
						op.set(parts[from + 1].charAt(0), 0);
						op.set('=', 1);
						eb.add(op);
					} else {
						eb.add(parts[from + 1]);
					}
					eb.add(name);
					eb.add(parts[from + 2]);

					addObjective(parts[from]);
					addObjective(parts[from + 2]);
					// NAME OBJECTIVE OBJECTIVE OBJECTIVE
				} else if (is_objective_other_scoreboard_operation(parts, from)) {
					performOther(parts, from, eb, name, parts[from + 2]);
				} else {
					// No pattern matched, so the name and the rest of the line are copied
					// verbatim.
					eb.add(name);
					for (; from < parts.length; from++) {
						eb.add(parts[from]);
					}
					return eb;
				}
			}
		}

		return eb;
	}

	/**
	 * Adds a <code>scoreboard players operation</code> to the parse output.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position in parts
	 * @param eb
	 *            eb where to store parts output
	 * @param selectorMe
	 *            selector for the first entity
	 * @param selectorOther
	 *            selector for the second entity
	 */
	private static void performOther(EString[] parts, int from, ArrayList<EString> eb, EString selectorMe,
			EString selectorOther) {
		eb.add(new EString("scoreboard players operation"));
		eb.add(selectorMe);
		eb.add(parts[from]);
		if (parts[from + 1].length() < 2 && parts[from + 1].charAt(0) != '=' && parts[from + 1].charAt(0) != '<'
				&& parts[from + 1].charAt(0) != '>') {
			EString op = new EString(2);
			op.set(parts[from + 1].charAt(0), 0);
			op.set('=', 1);
			eb.add(op);
		} else {
			eb.add(parts[from + 1]);
		}
		// parts[from + 2] is the second target and parts[from + 3] its objective; tokens after
		// those are not emitted.
		eb.add(parts[from + 2]);
		eb.add(parts[from + 3]);

		addObjective(parts[from]);
		addObjective(parts[from + 3]);
	}

	/**
	 * Adds a scoreboard operation to the parse output in which the second
	 * parameter is a constant.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position in parts
	 * @param eb
	 *            eb where to store parts output
	 * @param selector
	 *            "from" selector
	 */
	private static void performConst(EString[] parts, int from, ArrayList<EString> eb, EString selector) {
		eb.add(new EString("scoreboard players operation"));
		eb.add(selector);
		eb.add(parts[from]);
		if (parts[from + 1].length() < 2 && parts[from + 1].charAt(0) != '=' && parts[from + 1].charAt(0) != '<'
				&& parts[from + 1].charAt(0) != '>') {
			EString op = new EString(2);
			op.set(parts[from + 1].charAt(0), 0);
			op.set('=', 1);
			eb.add(op);
		} else {
			eb.add(parts[from + 1]);
		}
		// The constant is written as a fake player name scored on const_objective, so "score *= 5"
		// becomes "scoreboard players operation SEL score *= 5 CONST". const_values records each
		// such constant.
		eb.add(parts[from + 2]);

		eb.add(const_objective);
		const_values.add(parts[from + 2]);

		addObjective(parts[from]);
		addObjective(const_objective);
	}

	/**
	 * Adds a scoreboard operation to the parse output that directly modifies a
	 * score.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position in parts
	 * @param eb
	 *            eb where to store parts output
	 * @param selector
	 *            "from" selector
	 */
	private static void performDirect(EString[] parts, int from, ArrayList<EString> eb, EString selector) {
		// The checker guarantees a single "+", "-" or "=", so "kills + 3" becomes "scoreboard
		// players add SEL kills 3" with the value copied as given.
		if (parts[from + 1].charAt(0) == '+') {
			eb.add(new EString("scoreboard players add"));
		} else if (parts[from + 1].charAt(0) == '-') {
			eb.add(new EString("scoreboard players remove"));
		} else {
			eb.add(new EString("scoreboard players set"));
		}
		eb.add(selector);
		eb.add(parts[from]);
		eb.add(parts[from + 2]);
		// The optional fourth token is the JSON data tag.
		if (parts.length > from + 3) {
			eb.add(parts[from + 3]);
		}

		addObjective(parts[from]);
	}

	/**
	 * Adds a tag/untag scoreboard operation to the parse output.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position in parts
	 * @param eb
	 *            eb where to store parts output
	 * @param selector
	 *            "from" selector
	 */
	private static void performTag(EString[] parts, int from, ArrayList<EString> eb, EString selector) {
		eb.add(new EString("scoreboard players tag"));
		eb.add(selector);
		// "+ boss" becomes "scoreboard players tag SEL add boss"; the optional third token is the
		// JSON data tag.
		if (parts[from].charAt(0) == '-') {
			eb.add(new EString("remove"));
		} else {
			eb.add(new EString("add"));
		}
		eb.add(parts[from + 1]);
		if (parts.length > from + 2) {
			eb.add(parts[from + 2]);
		}
	}

	/**
	 * Tests if there is a tag/untag scoreboard operation at <code>from</code>.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there is such a operation
	 */
	private static boolean is_tag_operation(EString[] parts, int from) {
		if (parts.length > from + 1) {
			if (RegularExpression.matchesCommand(parts[from])) {
				return false;
			}
			if (parts[from].length() != 1 || (parts[from].charAt(0) != '+' && parts[from].charAt(0) != '-')) {
				return false;
			}
			// The operation must end the line: exactly two tokens, or three when the third is
			// JSON.
			if (parts.length > from + 2 && !parts[from + 2].matches(RegularExpression.JSON)) {
				return false;
			} else if (parts.length > from + 3) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Adds a trigger scoreboard operation to the parse output.
	 * 
	 * @param parts
	 *            part input
	 * @param from
	 *            starting position in parts
	 * @param eb
	 *            eb where to store parts output
	 * @param selector
	 *            "from" selector
	 */
	private static void performTrigger(EString[] parts, int from, ArrayList<EString> eb, EString selector) {
		eb.add(new EString("scoreboard players"));
		eb.add(parts[from]);
		eb.add(selector);
		eb.add(parts[from + 1]);

		// Both "enable" and "reset" are emitted as scoreboard players subcommands, but only
		// "enable" records the objective as a trigger.
		if (parts[from].equals("enable")) {
			addObjective(parts[from + 1], true);
		}
	}

	/**
	 * Tests if there is a trigger/enable scoreboard operation at
	 * <code>from</code>.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there is such a operation
	 */
	private static boolean is_trigger_operation(EString[] parts, int from) {
		if (parts.length > from + 1) {
			if (RegularExpression.matchesCommand(parts[from])) {
				return false;
			}
			if (!(parts[from].equals("enable") || parts[from].equals("reset"))) {
				return false;
			}
			// Exactly two tokens must remain.
			if (parts.length > from + 2) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Tests if there is a direct scoreboard operation at <code>from</code>.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there is such a operation
	 */
	private static boolean is_direct_scoreboard_operation(EString[] parts, int from) {
		if (parts.length > from + 2) {
			if (RegularExpression.matchesCommand(parts[from])) {
				return false;
			}
			// The operator must be one character; compound forms such as "+=" fail this check.
			if (parts[from + 1].length() != 1
					|| (parts[from + 1].charAt(0) != '=' && parts[from + 1].charAt(0) != '+' && parts[from + 1].charAt(0) != '-')) {
				return false;
			}
			if (!parts[from + 2].matches(RegularExpression.INT_NUMBER)) {
				return false;
			}
			// Three tokens, or four when the last one is JSON.
			if (parts.length > from + 3 && !parts[from + 3].matches(RegularExpression.JSON)) {
				return false;
			}
			if (parts.length > from + 4) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Tests if there is a scoreboard operation in which the second parameter is
	 * a constant at <code>from</code>. <br>
	 * !! Due to the fact that operation commands can have multipurposes it is
	 * not possible to detect them for sure without learning their exact usage.
	 * If such a command is of the pattern: NAME +/-/= NUMBER [json]
	 * [-33,32,87], this function does not work. !!
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there is such a operation
	 */
	private static boolean is_constant_scoreboard_operation(EString[] parts, int from) {
		if (parts.length > from + 2) {
			if (RegularExpression.matchesCommand(parts[from])) {
				return false;
			}
			if (parts[from + 1].length() < 1 || !parts[from + 1].matches(RegularExpression.OPERATION)) {
				return false;
			}
			// Operators starting with "=", "+" or "-" are rejected here.
			if (parts[from + 1].charAt(0) == '=' || parts[from + 1].charAt(0) == '+'
					|| parts[from + 1].charAt(0) == '-') {
				return false;
			}
			if (!parts[from + 2].matches(RegularExpression.INT_NUMBER)) {
				return false;
			}
			// Exactly three tokens must remain.
			if (parts.length > from + 3) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Tests if there is a scoreboard operation in which the second parameter is
	 * another scoreboard objective (during this the value of A for B will be
	 * replaced) at <code>from</code>.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there is such a operation
	 */
	private static boolean is_objective_self_scoreboard_operation(EString[] parts, int from) {
		if (parts.length > from + 2) {
			if (RegularExpression.matchesCommand(parts[from])) {
				return false;
			}
			if (!parts[from + 1].matches(RegularExpression.OPERATION)) {
				return false;
			}
			// The third token must look like an objective name; numbers, selectors and commands
			// rule this form out.
			if (parts[from + 2].matches(RegularExpression.NUMBER)
					|| parts[from + 2].matches(RegularExpression.SELECTOR)
					|| RegularExpression.matchesCommand(parts[from + 2])) {
				return false;
			}
			// Exactly three tokens must remain.
			if (parts.length > from + 3) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Tests if there is a scoreboard operation in which the second parameter is
	 * another scoreboard objective (during this the value of A for B will be
	 * replaced) at <code>from</code>. But in this case a selector A is named.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there is such a operation
	 */
	private static boolean is_objective_other_scoreboard_operation(EString[] parts, int from) {
		// At least four tokens; unlike the self form, extra tokens do not reject it.
		if (parts.length > from + 3) {
			if (RegularExpression.matchesCommand(parts[from])) {
				return false;
			}
			if (!parts[from + 1].matches(RegularExpression.OPERATION)) {
				return false;
			}
			if (parts[from + 3].matches(RegularExpression.NUMBER)
					|| parts[from + 3].matches(RegularExpression.SELECTOR)
					|| RegularExpression.matchesCommand(parts[from + 3])) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Tests if there is a execute coordinates part at <code>from</code>.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there are execute coordinates
	 */
	private static boolean has_execute_coor(EString[] parts, int from) {
		int i = from;
		for (; i < parts.length && i < from + 3; i++) {
			if (!parts[i].matches(RegularExpression.NUMBER)) {
				return false;
			}
		}
		// True only when three numeric tokens were actually present; a shorter tail ends the loop
		// early.
		if (i == from + 3) {
			return true;
		}
		return false;
	}

	/**
	 * Tests if there is a execute detect id part at <code>from</code>.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there is a execute detect id
	 */
	private static boolean has_detect_id(EString[] parts, int from) {
		if (parts.length > from) {
			if (RegularExpression.matchesCommand(parts[from])) {
				return false;
			}
			if (parts[from].matches(RegularExpression.SELECTOR)) {
				return false;
			}
			if (!NameIDTranslatorBlocks.isValidId(parts[from].toString())) {
				return false;
			}
			from++;
			if (parts.length > from) {
				// The id must be followed by another token, and not by a standalone operator, so
				// an objective named like a block in "stone = 5" stays a scoreboard operation.
				if (parts[from].matches(RegularExpression.OPERATION_STANDALONE)) {
					return false;
				}
				return true;
			}
			return false;
		}
		return false;

	}

	/**
	 * Tests if there is a execute detect value at <code>from</code>.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there is a detect value
	 */
	private static boolean has_detect_value(EString[] parts, int from) {
		if (parts.length > from) {
			if (!parts[from].matches(RegularExpression.INT_NUMBER)) {
				return false;
			}
			int count = 1;
			// The integer counts as a data value only when followed by no number or by exactly
			// three numbers. "1 0 64 0 say" gives count 4 and is accepted, while "1 2 say" gives
			// count 2 and is rejected.
			while (from + count < parts.length && count < 4 && parts[from + count].matches(RegularExpression.NUMBER)) {
				count++;
			}
			return count == 1 || count == 4;
		}
		return false;
	}

	/**
	 * Tests if there are execute detect coordinates at <code>from</code>.
	 * 
	 * @param parts
	 *            parts input
	 * @param from
	 *            starting position to search in parts
	 * @return returns true if there are detect coordinates
	 */
	private static boolean has_detect_coor(EString[] parts, int from) {
		// Any non-numeric token among the next three, or fewer than three, rejects the coordinates.
		for (int i = from; i < parts.length && i < from + 3; i++) {
			if (!parts[i].matches(RegularExpression.NUMBER)) {
				return false;
			}
		}
		if (from + 3 <= parts.length) {
			return true;
		}
		return false;
	}
}
