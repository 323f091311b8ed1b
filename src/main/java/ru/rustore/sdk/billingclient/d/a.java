/*
 * Decodes a JSON string into an instance of the given class by looking up a serializer for its
 * type in the serializers module and passing it to the JSON decoder.
 */
package ru.rustore.sdk.billingclient.d;

import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.modules.SerializersModule;

public final class a {

    public static Object a(Class clazz, SerializersModule module,
            com.obvator.paylib.paylibpayment.impl.domain.network.json.a json, String string) {
        @SuppressWarnings("unchecked")
        KSerializer serializer = SerializersKt.serializer(module, Reflection.typeOf(clazz));
        return json.decodeFromString(serializer, string);
    }
}
