/*
 * Translates between numeric block ids 0 to 255 and their names without a namespace, using one
 * fixed table filled in a static initializer. getNameByID indexes the table directly. getIDbyName
 * and isValidId strip an optional "minecraft:" prefix and then scan the table for an exact,
 * case-sensitive match. getIDbyName returns 0 both for "air" and for any unknown, null or empty
 * name, so isValidId is how callers tell these cases apart.
 */
package com.renvovan.wubbi.minecraftdata;

public class NameIDTranslatorBlocks {
	
	/**
	 * The index is the block id. Slots 212 through 254 are never assigned and stay null.
	 */
	private static final String[] names = new String[256];
	static {
		// Each assignment places one name at its id, so the order of these lines does not matter,
		// and a repeated index would overwrite the earlier name.
		names[0] = "air";
		names[1] = "stone";
		names[2] = "grass";
		names[3] = "dirt";
		names[4] = "cobblestone";
		names[5] = "planks";
		names[6] = "sapling";
		names[7] = "bedrock";
		names[8] = "flowing_water";
		names[9] = "water";
		names[10] = "flowing_lava";
		names[11] = "lava";
		names[12] = "sand";
		names[13] = "gravel";
		names[14] = "gold_ore";
		names[15] = "iron_ore";
		names[16] = "coal_ore";
		names[17] = "log";
		names[18] = "leaves";
		names[19] = "sponge";
		names[20] = "glass";
		names[21] = "lapis_ore";
		names[22] = "lapis_block";
		names[23] = "dispenser";
		names[24] = "sandstone";
		names[25] = "noteblock";
		names[26] = "bed";
		names[27] = "golden_rail";
		names[28] = "detector_rail";
		names[29] = "sticky_piston";
		names[30] = "web";
		names[31] = "tallgrass";
		names[32] = "deadbush";
		names[33] = "piston";
		names[34] = "piston_head";
		names[35] = "wool";
		names[36] = "piston_extension";
		names[37] = "yellow_flower";
		names[38] = "red_flower";
		names[39] = "brown_mushroom";
		names[40] = "red_mushroom";
		names[41] = "gold_block";
		names[42] = "iron_block";
		names[43] = "double_stone_slab";
		names[44] = "stone_slab";
		names[45] = "brick_block";
		names[46] = "tnt";
		names[47] = "bookshelf";
		names[48] = "mossy_cobblestone";
		names[49] = "obsidian";
		names[50] = "torch";
		names[51] = "fire";
		names[52] = "mob_spawner";
		names[53] = "oak_stairs";
		names[54] = "chest";
		names[55] = "redstone_wire";
		names[56] = "diamond_ore";
		names[57] = "diamond_block";
		names[58] = "crafting_table";
		names[59] = "wheat";
		names[60] = "farmland";
		names[61] = "furnace";
		names[62] = "lit_furnace";
		names[63] = "standing_sign";
		names[64] = "wooden_door";
		names[65] = "ladder";
		names[66] = "rail";
		names[67] = "stone_stairs";
		names[68] = "wall_sign";
		names[69] = "lever";
		names[70] = "stone_pressure_plate";
		names[71] = "iron_door";
		names[72] = "wooden_pressure_plate";
		names[73] = "redstone_ore";
		names[74] = "lit_redstone_ore";
		names[75] = "unlit_redstone_torch";
		names[76] = "redstone_torch";
		names[77] = "stone_button";
		names[78] = "snow_layer";
		names[79] = "ice";
		names[80] = "snow";
		names[81] = "cactus";
		names[82] = "clay";
		names[83] = "reeds";
		names[84] = "jukebox";
		names[85] = "fence";
		names[86] = "pumpkin";
		names[87] = "netherrack";
		names[88] = "soul_sand";
		names[89] = "glowstone";
		names[90] = "portal";
		names[91] = "lit_pumpkin";
		names[92] = "cake";
		names[93] = "unpowered_repeater";
		names[94] = "powered_repeater";
		names[95] = "stained_glass";
		names[96] = "trapdoor";
		names[97] = "monster_egg";
		names[98] = "stonebrick";
		names[99] = "brown_mushroom_block";
		names[100] = "red_mushroom_block";
		names[101] = "iron_bars";
		names[102] = "glass_pane";
		names[103] = "melon_block";
		names[104] = "pumpkin_stem";
		names[105] = "melon_stem";
		names[106] = "vine";
		names[107] = "fence_gate";
		names[108] = "brick_stairs";
		names[109] = "stone_brick_stairs";
		names[110] = "mycelium";
		names[111] = "waterlily";
		names[112] = "nether_brick";
		names[113] = "nether_brick_fence";
		names[114] = "nether_brick_stairs";
		names[115] = "nether_wart";
		names[116] = "enchanting_table";
		names[117] = "brewing_stand";
		names[118] = "cauldron";
		names[119] = "end_portal";
		names[120] = "end_portal_frame";
		names[121] = "end_stone";
		names[122] = "dragon_egg";
		names[123] = "redstone_lamp";
		names[124] = "lit_redstone_lamp";
		names[125] = "double_wooden_slab";
		names[126] = "wooden_slab";
		names[127] = "cocoa";
		names[128] = "sandstone_stairs";
		names[129] = "emerald_ore";
		names[130] = "ender_chest";
		names[131] = "tripwire_hook";
		names[132] = "tripwire";
		names[133] = "emerald_block";
		names[134] = "spruce_stairs";
		names[135] = "birch_stairs";
		names[136] = "jungle_stairs";
		names[137] = "command_block";
		names[138] = "beacon";
		names[139] = "cobblestone_wall";
		names[140] = "flower_pot";
		names[141] = "carrots";
		names[142] = "potatoes";
		names[143] = "wooden_button";
		names[144] = "skull";
		names[145] = "anvil";
		names[146] = "trapped_chest";
		names[147] = "light_weighted_pressure_plate";
		names[148] = "heavy_weighted_pressure_plate";
		names[149] = "unpowered_comparator";
		names[150] = "powered_comparator";
		names[151] = "daylight_detector";
		names[152] = "redstone_block";
		names[153] = "quartz_ore";
		names[154] = "hopper";
		names[155] = "quartz_block";
		names[156] = "quartz_stairs";
		names[157] = "activator_rail";
		names[158] = "dropper";
		names[159] = "stained_hardened_clay";
		names[160] = "stained_glass_pane";
		names[161] = "leaves2";
		names[162] = "log2";
		names[163] = "acacia_stairs";
		names[164] = "dark_oak_stairs";
		names[165] = "slime";
		names[166] = "barrier";
		names[167] = "iron_trapdoor";
		names[168] = "prismarine";
		names[169] = "sea_lantern";
		names[170] = "hay_block";
		names[171] = "carpet";
		names[172] = "hardened_clay";
		names[173] = "coal_block";
		names[174] = "packed_ice";
		names[175] = "double_plant";
		names[176] = "standing_banner";
		names[177] = "wall_banner";
		names[178] = "daylight_detector_inverted";
		names[179] = "red_sandstone";
		names[180] = "red_sandstone_stairs";
		names[181] = "double_stone_slab2";
		names[182] = "stone_slab2";
		names[183] = "spruce_fence_gate";
		names[184] = "birch_fence_gate";
		names[185] = "jungle_fence_gate";
		names[186] = "dark_oak_fence_gate";
		names[187] = "acacia_fence_gate";
		names[188] = "spruce_fence";
		names[189] = "birch_fence";
		names[190] = "jungle_fence";
		names[191] = "dark_oak_fence";
		names[192] = "acacia_fence";
		names[193] = "spruce_door";
		names[194] = "birch_door";
		names[195] = "jungle_door";
		names[196] = "acacia_door";
		names[197] = "dark_oak_door";
		names[198] = "end_rod";
		names[199] = "chorus_plant";
		names[200] = "chorus_flower";
		names[201] = "purpur_block";
		names[202] = "purpur_pillar";
		names[203] = "purpur_stairs";
		names[204] = "purpur_double_slab";
		names[205] = "purpur_slab";
		names[206] = "end_bricks";
		names[207] = "beetroots";
		names[208] = "grass_path";
		names[209] = "end_gateway";
		names[210] = "repeating_command_block";
		names[211] = "chain_command_block";
		names[255] = "structure_block";
	}
	
	public static String getNameByID(int id) {
		// Ids outside 0 to 255 fall back to 0, so -1 or 300 return "air". Ids in the unassigned
		// gap return null instead.
		if (id < 0 || id > names.length -1)
			id = 0;
		return names[id];
	}
	
	public static int getIDbyName(String name) {
		// A null or empty name returns 0 at once, the same result as "air" or an unknown name.
		if (name == null || name.isEmpty())
			return 0;
		
		// Only this exact lowercase prefix is removed. "minecraft:stone" becomes "stone" and
		// resolves to 1, while "Minecraft:stone" is kept as is and matches nothing.
		if (name.startsWith("minecraft:"))
			name = name.substring("minecraft:".length());
		
		// Linear scan over all 256 slots that skips null gaps and returns the lowest matching id.
		for (int i = 0; i < names.length; i++)
			if (names[i] != null && names[i].equals(name))
				return i;
		
		// An unknown name gives the same id as air, and callers such as setCommandBlock then place
		// id 0.
		return 0;
	}
	
	/**
	 * Uses the same normalization and scan as getIDbyName but reports whether a match exists.
	 * "air" gives true and an unknown name gives false, although both map to 0 there.
	 */
	public static boolean isValidId(String name) {
		if (name == null || name.isEmpty())
			return false;
		
		// Only the local copy is rebound, so the caller's string is unchanged.
		if (name.startsWith("minecraft:"))
			name = name.substring("minecraft:".length());
		
		for (int i = 0; i < names.length; i++)
			if (names[i] != null && names[i].equals(name))
				return true;
		
		
		return false;
	}
	
}
