package com.renvovan.wubbi.cbp;

import java.util.ArrayList;

/**
 * The Definition class stores a text and the text that replaces it.
 * The replacing text may contain parameter markers.
 */
public class Definition {

    /**
     * The original text to search for and replace with {@link #newText}
     */
    private final EString oldText;

    /**
     * The new text to {@link #apply(EString)} to an EString
     */
    private final ArrayList<EString> newText;

    /**
     * The parameter number following each newText fragment, null if the fragment is followed by no parameter
     */
    private final ArrayList<Integer> ids;

    /**
     * Create a new Definiton.
     *
     * @param oldText Text to replace
     * @param newText New text to replace with
     */
    public Definition(EString oldText, EString newText) {
        this.oldText = oldText;
        this.newText = new ArrayList<>();
        ids = new ArrayList<>();
        // Even indices hold text and odd ones markers. newText and ids therefore always have equal
        // length, and ids.get(i) is the marker following newText.get(i).
        EString[] newSplitted = newText.split(RegularExpression.PARAMARKER, true);
        for (int i = 0; i < newSplitted.length; i += 2) {
            this.newText.add(newSplitted[i]);
            Integer number = null;
            if (i + 1 < newSplitted.length) {
                // the odd parts are the parameter markers
                int[] indices = EStringWorker.getParameterMarkerIndices(newSplitted[i + 1]);
                // Other markers keep a null id and produce no output in getNew.
                if (indices[1] == 0 || indices[1] == -1) number = indices[0];
            }
            ids.add(number);
        }
    }

    /**
     * Returns the original {@link #oldText}
     *
     * @return original text
     */
    public EString getOld() {
        return oldText;
    }

    /**
     * Gets the new {@link #newText} as a quick readable EString without any parameters applied.
     * The format: Text|ID|Text|ID|Text
     *
     * @return a model of the {@link #newText}
     */
    public EString getModelNew() {
        EStringBuilder eb = new EStringBuilder();
        for (int i = 0; i < newText.size(); i++) {
            eb.append(newText.get(i));
            // Only null and ids below -2 are omitted from the model.
            if (ids.get(i) != null && ids.get(i) > -3)
                eb.append(new EString("|" + ids.get(i) + "|"));
        }
        return eb.toEString();
    }

    /**
     * Creates the newText's EString without applying a parameter between the text fragments
     *
     * @return the newText as one EString
     */
    public EString getNew() {
        return getNew(null);
    }

    /**
     * Creates the newText's EString with the given parameters applied
     *
     * @param params The parameters, null if none
     * @return the newText as one EString
     */
    public EString getNew(EString[] params) {
        EStringBuilder sb = new EStringBuilder();
        for (int i = 0; i < newText.size(); i++) {
            sb.append(newText.get(i));
            if (params != null && ids.get(i) != null) {
                // Ids of 0 or more index params, and out-of-range ones add nothing. -1 adds the
                // count and -2 all of them. Example: params {a,b} give id 1 as b, -1 as 2, -2 as
                // (a;b). With null params every marker is dropped.
                if (ids.get(i) >= 0 && ids.get(i) < params.length)
                    sb.append(params[ids.get(i)]);
                else if (ids.get(i) == -1) sb.append(new EString(String.valueOf(params.length)));
                else if (ids.get(i) == -2) {
                    // format: (param1;param2;param3)
                    sb.append(new EString("("));
                    for (int j = 0; j < params.length; j++) {
                        if (j > 0) sb.append(new EString(";"));
                        sb.append(params[j]);
                    }
                    sb.append(new EString(")"));
                }
            }
        }
        return sb.toEString();
    }

    /**
     * Adds a new definition to {@code def}
     *
     * @param oldText original text
     * @param newText new text replacing the original one
     * @return true if the definition got added
     */
    public static boolean define(EString oldText, EString newText, ArrayList<Definition> def) {
        return def.add(new Definition(oldText, newText));
    }

    /**
     * Removes the first definition of {@code oldText} from {@code def}
     *
     * @param oldText original text
     * @return true if a definition got removed
     */
    public static boolean undefine(EString oldText, ArrayList<Definition> def) {
        for (int i = 0; i < def.size(); i++) {
            if (def.get(i).getOld().equals(oldText)) {
                // define appends, so this removes the oldest definition of the text. Later
                // duplicates remain.
                def.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a define-line and does the definition for the structure
     *
     * @param input The line to process, it should include "define"
     */
    public static void processDefine(EString input, ArrayList<Definition> def) {
        // the second part is the old text, the rest is the new text
        EString[] splitted = input.split(RegularExpression.WHITESPACE, 2);
        // Limit 2 splits off the keyword and old text; the third part is the whole rest.
        define(splitted[1], splitted[2], def);
    }

    /**
     * Takes a undefine-line and does the undefintion for the structure
     *
     * @param input The line to process, it should include "undefine"
     */
    public static void processUndefine(EString input, ArrayList<Definition> def) {
        // the rest after "undefine" is the text to undefine
        EString[] splitted = input.split(RegularExpression.WHITESPACE, 1);
        undefine(splitted[1], def);
    }

    /**
     * Processes an {@code input} line with the given definitions and returns the result
     *
     * @param input the line to process
     * @return the edited line after applying all definitions
     */
    public static EString processLine(EString input, ArrayList<Definition> def) {
        // doing this in the reverse way: last set is first accessed
        for (int i = def.size() - 1; i >= 0; i--)
            input = def.get(i).apply(input);
        return input;
    }

    /**
     * Applies this definition to an EString
     *
     * @param line the EString to apply the definition to
     * @return the {@code line} with applied definition
     * @see #processLine(EString, ArrayList)
     */
    public EString apply(EString line) {
        // Scanning from the last occurrence backward keeps the indexes of earlier occurrences
        // valid after a replacement changes the length.
        for (int i = line.lastIndexOf(oldText); i > -1; i = line.lastIndexOf(oldText, i - 1)) {
            // null means no parameter list follows, so only the old text is replaced.
            EString[] params = EStringWorker.getParameters(line, i + oldText.length(), true);
            if (params == null) {
                line = EStringWorker.replace(line, i, i + oldText.length(), getNew());
            } else {
                line = EStringWorker.replaceParameters(line, i, getNew(params));
            }
        }
        return line;
    }
}
