/*
 * Small working replacement for the Firebase Realtime Database (stubs/, not the real SDK): one
 * in-memory tree of values for the process. Nodes are maps of children; leaves are strings,
 * numbers (Long or Double) and booleans. Writing null or an empty map deletes a node. Listeners
 * hear of a change at, above or below their path, and every callback is posted to the main looper,
 * as Firebase delivers them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized DataSnapshot snapshot(List<String> path) {
        Object node = root;
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), Values.copy(node));
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Object tree = Values.toTree(value);
        if (path.isEmpty()) {
            root.clear();
            if (tree instanceof Map) {
                root.putAll((Map<String, Object>) tree);
            }
        } else {
            setAt(root, path, 0, tree);
        }
        for (Registration registration : registrations) {
            if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                deliver(registration.listener, snapshot(registration.path));
            }
        }
    }

    /** Sets the child at path[index..] under node; returns whether node is left empty. */
    @SuppressWarnings("unchecked")
    private static boolean setAt(TreeMap<String, Object> node, List<String> path, int index, Object value) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
        } else {
            Object child = node.get(key);
            if (!(child instanceof TreeMap)) {
                if (value == null) {
                    return node.isEmpty();
                }
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            if (setAt((TreeMap<String, Object>) child, path, index + 1, value)) {
                node.remove(key);
            }
        }
        return node.isEmpty();
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean keep) {
        if (keep) {
            registrations.add(new Registration(path, listener));
        }
        deliver(listener, snapshot(path));
    }

    synchronized void transact(List<String> path, final Transaction.Handler handler) {
        MutableData data = new MutableData(snapshot(path).getValue());
        handler.doTransaction(data);
        write(path, data.value);
        final DataSnapshot result = snapshot(path);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, true, result);
            }
        });
    }

    private void deliver(final ValueEventListener listener, final DataSnapshot snapshot) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
