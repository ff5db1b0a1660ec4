package com.renvovan.wubbi.cbp;

import java.util.ArrayList;

/**
 * This class is responsible for putting multiple commands into one minecart command chain.
 */
public class CommandStacker {

    /**
     * Combines multiple minecraft commands into a single summon command.
     * It summons a falling redstone block carrying an activator rail and one command block minecart per command.
     * Finally a repeating command block is placed that fills the used blocks with air, and the minecarts are killed.
     *
     * @param commands         the list of commands that should be combined
     * @param keepCommandBlock whether the command block below should be kept when clearing up
     * @return the combined command
     */
    public static String stackMinecartCommands(ArrayList<String> commands, boolean keepCommandBlock) {
        StringBuilder sb = new StringBuilder();
        // Every entry after the redstone block is a passenger. The first passenger is the
        // activator rail and the minecarts follow in command order.
        sb.append("summon FallingSand ~ ~1.5 ~ {Block:\"minecraft:redstone_block\",DropItem:0b,HurtEntities:0b,Time:1b,Passengers:[{id:FallingSand,Block:\"minecraft:activator_rail\",DropItem:0b,HurtEntities:0b,Time:1b}");
        for (String command : commands) {
            sb.append(",{id:MinecartCommandBlock,Command:\"");
            sb.append(escape(command));
            sb.append("\"}");
        }
        // The last two minecarts set a repeating block that fills downward with air, then kill
        // minecarts at their own position. Filling 2 instead of 3 leaves the command block below.
        sb.append(("," +
                "{id:MinecartCommandBlock,Command:\"setblock ~ ~1 ~ minecraft:repeating_command_block 0 replace {Command:\\\"fill ~ ~ ~ ~ ~-" +
                (keepCommandBlock ? 2 : 3) +
                " ~ air\\\",auto:1b}\"}," +
                "{id:MinecartCommandBlock,Command:\"kill @e[type=MinecartCommandBlock,r=0]\"}]}"));
        return sb.toString();
    }

    /**
     * Splits {@code commands} into possibly multiple commands blocks.
     * Fills each command until it is full and then appends a "say" message naming the placed part.
     *
     * @param commands         the commands to split into multiple command blocks
     * @param keepCommandBlock whether the command block below should be kept when clearing up
     * @return multiple fully functional command blocks as list of strings
     */
    public static ArrayList<String> stackMinecartCommandsMulti(ArrayList<String> commands, boolean keepCommandBlock) {
        ArrayList<String> list = new ArrayList<>();
        int index = 0;
        int commandIndex = 1;
        while (index < commands.size()) {
            StringBuilder sb = new StringBuilder();
            String commandIndexOutput = (",{id:MinecartCommandBlock,Command:\"say Placed part " +
                    commandIndex++ +
                    "\"}");
            // The counted length starts with the "say" entry already reserved.
            int length = 413 + commandIndexOutput.length();
            sb.append("summon FallingSand ~ ~1.5 ~ {Block:\"minecraft:redstone_block\",DropItem:0b,HurtEntities:0b,Time:1b,Passengers:[{id:FallingSand,Block:\"minecraft:activator_rail\",DropItem:0b,HurtEntities:0b,Time:1b}");
            int partStart = index;
            for (; index < commands.size(); index++) {
                String escaped = escape(commands.get(index));
                // Example: at length 32000, a 480-char command gives 32517 and starts a new part,
                // unless it is the last command and fits once the "say" entry is left out. A
                // command too long for any part gets a part of its own.
                if (index > partStart && length + escaped.length() + 37 > 32500 && // the command would be to long
                        // but the last command is still added if it fits without the "say" part
                        (index != commands.size() - 1 || length + escaped.length() + 37 - commandIndexOutput.length() > 32500)
                        )
                    break;
                length += 37 + escaped.length(); // 37 for the minecart entry around the command
                sb.append(",{id:MinecartCommandBlock,Command:\"");
                sb.append(escaped);
                sb.append("\"}");
            }
            // Only parts followed by more commands announce themselves. An empty command list
            // yields an empty list.
            if (index < commands.size()) sb.append(commandIndexOutput);
            sb.append(("," +
                    "{id:MinecartCommandBlock,Command:\"setblock ~ ~1 ~ minecraft:repeating_command_block 0 replace {Command:\\\"fill ~ ~ ~ ~ ~-" +
                    (keepCommandBlock ? 2 : 3) +
                    " ~ air\\\",auto:1b}\"}," +
                    "{id:MinecartCommandBlock,Command:\"kill @e[type=MinecartCommandBlock,r=0]\"}]}"));
            list.add(sb.toString());
        }
        return list;
    }

    /**
     * Escapes the input for the use in commands by putting a backslash before each quotation mark and backslash.
     *
     * @param input the {@code String} to escape
     * @return the escaped {@code String}
     */
    public static String escape(String input) {
        // The first pass counts escapes, so unchanged input is returned as-is and the array is
        // sized exactly. Example: a"b becomes a\"b, 3 chars to 4.
        int escapesNeeded = 0;
        for (int i = 0; i < input.length(); i++)
            if (input.charAt(i) == '"' || input.charAt(i) == '\\') escapesNeeded++;
        if (escapesNeeded == 0) return input;
        char[] escapedText = new char[input.length() + escapesNeeded];
        int positionEscaped = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == '"' || input.charAt(i) == '\\') {
                escapedText[positionEscaped] = '\\';
                positionEscaped++;
            }
            escapedText[positionEscaped] = input.charAt(i);
            positionEscaped++;
        }
        return new String(escapedText);
    }
}
