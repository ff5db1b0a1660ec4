package com.renvovan.wubbi.cbp;

import java.util.ArrayList;

/**
 * The CodeHandler is utilized to process given CBP code using the definitions and parameters of {@link StructureHandler}
 */
public class CodeHandler {

    /**
     * Processes definitions, parameters and functions from the {@code definitions} and {@code parameters} on a {@code line}.
     *
     * @param line        The EString to be processed
     * @param definitions A reference to global definitions, temporary ones are included
     * @param parameters  A reference to the global parameters, temporary ones are included
     * @return The editedLine returned as EString
     * @see #applyChangesToLine(EString, ArrayList, ArrayList, int)
     */
    public static EString applyChangesToLine(EString line, ArrayList<Definition> definitions, ArrayList<EString[]> parameters) {
        // 7 = parameters | definitions | functions
        return applyChangesToLine(line, definitions, parameters, 7);
    }

    /**
     * Processes definitions and parameters from the {@code definitions} and {@code parameters} on a {@code line}.
     *
     * @param line        The EString to be processed
     * @param definitions A reference to global definitions, temporary ones are included
     * @param parameters  A reference to the global parameters, temporary ones are included
     * @param mode        Bit flags: 1 processes parameters, 2 definitions, 4 functions
     * @return The editedLine returned as EString
     */
    public static EString applyChangesToLine(EString line, ArrayList<Definition> definitions, ArrayList<EString[]> parameters, int mode) {
        // The order matters: parameters, then definitions, then removal of unfilled markers, then
        // functions. Definitions therefore still see markers that no parameter set filled.
        if ((mode & 1) > 0) {
            // replace all the parameters
            for (int i = 0; i < parameters.size(); i++)
                line = EStringWorker.applyGivenParameters(line, parameters.get(i), parameters.size() - i - 1);
        }
        if ((mode & 2) > 0) {
            // replace all definitions
            for (Definition def : definitions) line = def.apply(line);
        }
        if ((mode & 1) > 0) {
            // replace parameters with nothing
            line = EStringWorker.removeLeftoverParameters(line);
        }
        if ((mode & 4) > 0) {
            // process all the functions
            line = EStringWorker.processFunctions(line);
        }
        return line;
    }

    /**
     * Processes definitions and parameters from the {@code definitions} and {@code parameters} on a {@code line}.
     * Parameters are applied to the whole line, definitions only to the third and fifth part of it.
     *
     * @param line        The EString to be processed
     * @param definitions A reference to global definitions, temporary ones are included
     * @param parameters  A reference to the global parameters, temporary ones are included
     * @return The editedLine returned as EString
     */
    public static EString applyChangesToSET(EString line, ArrayList<Definition> definitions, ArrayList<EString[]> parameters) {
        // replace all the parameters
        for (int i = 0; i < parameters.size(); i++)
            line = EStringWorker.applyGivenParameters(line, parameters.get(i), parameters.size() - i - 1);

        // only process first 5 parts
        EString[] splittedLine = line.split(RegularExpression.WHITESPACE.pattern(), true, 2);
        // With fewer than five parts, the line keeps its applied parameters but gets no
        // definitions and no function processing.
        if (splittedLine.length < 5) {
            // line should be invalid but do nothing here
            return line;
        }
        // append first two parts
        EStringBuilder sb = new EStringBuilder();
        sb.append(splittedLine[0]);
        sb.append(splittedLine[1]);
        // replace vars
        for (Definition def : definitions) {
            // A definition whose old text is exactly the third part is not applied to it, so that
            // part keeps its literal text. Other definitions may still rewrite it.
            if (!def.getOld().equals(splittedLine[2]))
                splittedLine[2] = def.apply(splittedLine[2]);
        }
        sb.append(splittedLine[2]);
        // append delimiter
        sb.append(splittedLine[3]);
        // process definitions
        for (Definition def : definitions)
            splittedLine[4] = def.apply(splittedLine[4]);
        // append last part
        sb.append(splittedLine[4]);
        line = sb.toEString();
        // Unlike applyChangesToLine, unfilled parameter markers are not removed here.
        line = EStringWorker.processFunctions(line);
        return line;
    }

    /**
     * Returns the substantial information of a command.
     * That means: it only returns the part of the line that the user specified after the line type specific command.
     *
     * @param fullLine The Line to be processed
     * @param type     the type of the line
     * @return the remainder of the line after the line type specific command
     */
    public static EString getContentFromLine(EString fullLine, LineTypes type) {
        // These types carry no content, so an empty EString is returned.
        if (type == LineTypes.END || type == LineTypes.IGNORE || type == LineTypes.UNUSE || type == LineTypes.CONDITIONAL_BUMP ||
                type == LineTypes.CONDITIONAL_START || type == LineTypes.CONDITIONAL_END) {
            return new EString();
        } else if (type == LineTypes.SELECTION_CHILD) {
            // A selection child's content is everything after its first tab. Other commands drop
            // the word before the first whitespace.
            EString[] splitted = fullLine.split(RegularExpression.TAB, 1);
            if (splitted.length > 1) return splitted[1];
            else return new EString();
        } else if (type == LineTypes.FUNCTION_CALL || type == LineTypes.DEFAULT || type == LineTypes.SELECTION_PARENT) {
            return fullLine;
        } else {
            EString[] splitted = fullLine.split(RegularExpression.WHITESPACE, 1);
            if (splitted.length > 1) return splitted[1];
            else return new EString();
        }
    }

    /**
     * Analyses the Line and returns the type
     *
     * @param line a reference to the {@link Line} to be processed
     * @return the {@link LineTypes} of the line
     */
    public static LineTypes getLineType(Line line) {
        // Lines that are neither basic nor escaped stay IGNORE.
        LineTypes type = LineTypes.IGNORE;
        if (line.isBasic()) {
            EString content = line.getEditedLine();
            // Define and undefine are matched on the line before any substitution, so their own
            // names are not replaced.
            if (content.matches(RegularExpression.CMD_DEFINE)) type = LineTypes.DEFINE;
            else if (content.matches(RegularExpression.CMD_UNDEFINE)) type = LineTypes.UNDEFINE;
            else if (content.matches(RegularExpression.CMD_SET)) {
                type = LineTypes.SET;
                // SET and UNSET get parameters on the whole line, but definitions only on parts 2
                // and 4.
                content = applyChangesToSET(content, StructureHandler.getDefinitions(), StructureHandler.getParameters());
            } else if (content.matches(RegularExpression.CMD_UNSET)) {
                type = LineTypes.UNSET;
                content = applyChangesToSET(content, StructureHandler.getDefinitions(), StructureHandler.getParameters());
            } else {
                // if this command has nothing to do with define/undefine it has to be processed before analyzing it
                // processing parameters, definitions and functions
                content = applyChangesToLine(content, StructureHandler.getDefinitions(), StructureHandler.getParameters());

                // The first matching pattern wins, so the order of these checks matters. A line
                // left empty by substitution is ignored.
                if (content.length() <= 0) {
                    type = LineTypes.IGNORE;
                } else if (content.matches(RegularExpression.CMD_END)) {
                    type = LineTypes.END;
                } else if (content.matches(RegularExpression.CMD_LOOP)) {
                    type = LineTypes.LOOP;
                } else if (content.matches(RegularExpression.CMD_FUNC)) {
                    type = LineTypes.FUNCTION_DECLARATION;
                } else if (content.matches(RegularExpression.CMD_IF)) {
                    type = LineTypes.CONDITION;
                } else if (content.matches(RegularExpression.CMD_IMPORT)) {
                    type = LineTypes.IMPORT;
                } else if (content.matches(RegularExpression.CMD_CONDITION_BLOCK_START)) {
                    type = LineTypes.CONDITIONAL_START;
                } else if (content.matches(RegularExpression.CMD_CONDITION_BLOCK_STOP)) {
                    type = LineTypes.CONDITIONAL_END;
                } else if (content.matches(RegularExpression.CMD_CONDITION_LINE)) {
                    type = LineTypes.CONDITIONAL_BUMP;
                } else if (content.matches(RegularExpression.CMD_USE)) {
                    type = LineTypes.USE;
                } else if (content.matches(RegularExpression.CMD_UNUSE)) {
                    type = LineTypes.UNUSE;
                } else if (content.matches(RegularExpression.CMD_DEBUG)) {
                    type = LineTypes.DEBUG;
                } else {
                    // checking if this is a function call
                    EString[] splitP = EStringWorker.splitArroundParameters(content);
                    type = LineTypes.DEFAULT;
                    if (splitP.length > 0) {
                        EString[] splitW = splitP[0].split(RegularExpression.WHITESPACE);
                        if (splitW.length > 0) {
                            String name = splitW[0].toString();
                            if (StructureHandler.getFunctions().contains(name)) type = LineTypes.FUNCTION_CALL;
                        }
                    }
                }
            }
            // getLineType modifies the line: the substituted content replaces the edited line.
            line.setEditedLine(content);
        } else if (line.isEscaped()) {
            type = LineTypes.DEFAULT;
        }
        return type;
    }
}
