// Stand-in for Create: Numismatics' main class: BANK holds the accounts of the running server (saved data of its overworld).
package dev.ithundxr.createnumismatics;

import dev.ithundxr.createnumismatics.content.backend.BankAccount;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Numismatics {
    public static final Bank BANK = new Bank();

    private Numismatics() {}

    public static final class Bank {
        /** Used only while no server runs. */
        private final Accounts offline = new Accounts();

        public BankAccount getOrCreateAccount(UUID id, BankAccount.Type type) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            Accounts accounts = server == null ? offline : Accounts.get(server);
            return accounts.accounts.computeIfAbsent(type + "|" + id, k -> new BankAccount(id, type, 0, accounts::setDirty));
        }
    }

    /** The accounts of one server, kept in its overworld's saved data. */
    private static final class Accounts extends SavedData {
        private final Map<String, BankAccount> accounts = new LinkedHashMap<>();

        static Accounts get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(Accounts::new, Accounts::load), "numismatics_bank");
        }

        private static Accounts load(CompoundTag tag, HolderLookup.Provider registries) {
            Accounts data = new Accounts();
            ListTag list = tag.getList("accounts", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                UUID id = entry.getUUID("id");
                BankAccount.Type type = BankAccount.Type.valueOf(entry.getString("type"));
                data.accounts.put(type + "|" + id, new BankAccount(id, type, entry.getInt("balance"), data::setDirty));
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (BankAccount account : accounts.values()) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("id", account.getId());
                entry.putString("type", account.getType().name());
                entry.putInt("balance", account.getBalance());
                list.add(entry);
            }
            tag.put("accounts", list);
            return tag;
        }
    }
}
