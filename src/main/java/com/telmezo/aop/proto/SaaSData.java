/*
 * Defines the SaasPacket protocol-buffer message, plus the runtime descriptor that describes it.
 * The message holds one required dpl message and two repeated lists of TransactionProto messages,
 * slowTraces and traces. Bytes come in through PARSER, whose parsing constructor reads tags into a
 * message whose lists are wrapped unmodifiable. The Builder collects values and hands its lists to
 * a new message in buildPartial; writeTo and getSerializedSize turn a message back into bytes.
 * Message and Builder each keep presence and list-ownership flags in an int named bitField0_, and
 * the message memoizes its size and its initialization result. The static block at the end needs
 * the TransactionDef and IntelliTraceData descriptors built first, and the reflection accessors
 * depend on the descriptor it assigns.
 */
package com.telmezo.aop.proto;

public final class SaaSData {
  private SaaSData() {}
  /**
   * No extensions are declared in this file, so the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view that both SaasPacket and its Builder implement, so code that only reads fields
   * can accept either one. The OrBuilder getters return a built message when called on a message,
   * and may return a live nested builder when called on a Builder that has switched to
   * field-builder mode.
   */
  public interface SaasPacketOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required .com.telmezo.aop.proto.DataPacketList dpl = 1;
    /**
     * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
     */
    boolean hasDpl();
    /**
     * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
     */
    com.telmezo.aop.proto.IntelliTraceData.DataPacketList getDpl();
    /**
     * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
     */
    com.telmezo.aop.proto.IntelliTraceData.DataPacketListOrBuilder getDplOrBuilder();
    
    // repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> 
        getSlowTracesList();
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    com.telmezo.aop.proto.TransactionDef.TransactionProto getSlowTraces(int index);
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    int getSlowTracesCount();
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    java.util.List<? extends com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> 
        getSlowTracesOrBuilderList();
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder getSlowTracesOrBuilder(
        int index);
    
    // repeated .com.telmezo.aop.proto.TransactionProto traces = 3;
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> 
        getTracesList();
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    com.telmezo.aop.proto.TransactionDef.TransactionProto getTraces(int index);
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    int getTracesCount();
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    java.util.List<? extends com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> 
        getTracesOrBuilderList();
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder getTracesOrBuilder(
        int index);
  }
  /**
   * Protobuf type {@code com.telmezo.aop.proto.SaasPacket}
   */
  public static final class SaasPacket extends
      com.google.protobuf.GeneratedMessage
      implements SaasPacketOrBuilder {
    // Use SaasPacket.newBuilder() to construct.
    private SaasPacket(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // The superclass constructor runs first. Unknown fields gathered by the builder are then
      // carried over, so that writeTo writes them back out and getSerializedSize counts them.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block to make the default instance. Its fields stay null until that
     * block calls initFields, so nothing may read this object before then.
     */
    private SaasPacket(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }
    
    /**
     * Shared instance holding the defaults: dpl is the DataPacketList default instance and both
     * lists are empty. No presence bit is set, so hasDpl returns false and isInitialized returns
     * false. Builder.mergeFrom compares against this exact object to skip work.
     */
    private static final SaasPacket defaultInstance;
    public static SaasPacket getDefaultInstance() {
      return defaultInstance;
    }
    
    public SaasPacket getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Holds fields whose tags this class does not recognise. It is filled by the parsing
     * constructor or copied from the builder, and it is re-emitted by writeTo so that such data
     * survives a parse/write round trip.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads tag/value pairs until tag 0 (end of input) or until parseUnknownField reports an
     * end-group tag, filling fields in whatever order they arrive. A tag is (field number << 3) |
     * wire type, and wire type 2 marks length-delimited messages. That makes dpl 1<<3|2 = 10,
     * slowTraces 2<<3|2 = 18 and traces 3<<3|2 = 26. If parsing fails, the exception carries this
     * partly filled object.
     */
    private SaasPacket(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Defaults are set before reading, so any field absent from the input keeps its default. An
      // empty input therefore yields the default dpl, two empty lists and a clear presence bit.
      initFields();
      // Local flags for this parse only. Bit 0x2 is set once slowTraces_ has been replaced by a
      // fresh ArrayList, and 0x4 the same for traces_. The finally block reads them to decide
      // which lists to wrap unmodifiable.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Java picks a matching case before default whatever their order in the source, so
            // default only sees tags other than 0, 10, 18 and 26. Those tags are kept in
            // unknownFields. A false return marks an end-group tag and stops the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              // dpl may occur more than once in the input, and later occurrences are merged into
              // the earlier value instead of replacing it. For example, the first occurrence sets
              // bit 0x1. The second then finds the bit set, turns the first value into a builder,
              // merges the new one into it and stores the merged result.
              com.telmezo.aop.proto.IntelliTraceData.DataPacketList.Builder subBuilder = null;
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = dpl_.toBuilder();
              }
              dpl_ = input.readMessage(com.telmezo.aop.proto.IntelliTraceData.DataPacketList.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(dpl_);
                dpl_ = subBuilder.buildPartial();
              }
              // Records presence; hasDpl, writeTo and getSerializedSize all test this bit.
              bitField0_ |= 0x00000001;
              break;
            }
            case 18: {
              // The list is allocated only when the first element arrives, so packets with no
              // slowTraces keep the shared empty list from initFields. Each tag 18 adds one
              // element in wire order; three occurrences give a count of 3.
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                slowTraces_ = new java.util.ArrayList<com.telmezo.aop.proto.TransactionDef.TransactionProto>();
                mutable_bitField0_ |= 0x00000002;
              }
              slowTraces_.add(input.readMessage(com.telmezo.aop.proto.TransactionDef.TransactionProto.PARSER, extensionRegistry));
              break;
            }
            case 26: {
              // Same lazy allocation for traces, guarded by local bit 0x4; each tag 26 appends one
              // element.
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                traces_ = new java.util.ArrayList<com.telmezo.aop.proto.TransactionDef.TransactionProto>();
                mutable_bitField0_ |= 0x00000004;
              }
              traces_.add(input.readMessage(com.telmezo.aop.proto.TransactionDef.TransactionProto.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partially parsed message so that callers such as Builder.mergeFrom can
        // still merge whatever was read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is rethrown as the protobuf exception type, keeping its message
        // text and also carrying the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // The finally block runs on success and on failure, so even a partial message leaves with
        // unmodifiable lists and a built unknown-field set. This matters because the message
        // getters hand the lists out directly.
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          slowTraces_ = java.util.Collections.unmodifiableList(slowTraces_);
        }
        if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
          traces_ = java.util.Collections.unmodifiableList(traces_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Static descriptor for this message type, filled in by the file's static block when the
      // file descriptor is built.
      return com.telmezo.aop.proto.SaaSData.internal_static_com_telmezo_aop_proto_SaasPacket_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // On first use, binds the field names from the accessor table to this class's and the
      // Builder's methods. Reflection-style access such as getField and setField goes through this
      // table.
      return com.telmezo.aop.proto.SaaSData.internal_static_com_telmezo_aop_proto_SaasPacket_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.telmezo.aop.proto.SaaSData.SaasPacket.class, com.telmezo.aop.proto.SaaSData.SaasPacket.Builder.class);
    }
    
    /**
     * All parseFrom variants route through this parser. parsePartialFrom only runs the parsing
     * constructor and does not check required fields. AbstractParser's parseFrom then rejects a
     * result whose isInitialized is false, such as one with no dpl.
     */
    public static com.google.protobuf.Parser<SaasPacket> PARSER =
        new com.google.protobuf.AbstractParser<SaasPacket>() {
      public SaasPacket parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new SaasPacket(input, extensionRegistry);
      }
    };
    
    @java.lang.Override
    public com.google.protobuf.Parser<SaasPacket> getParserForType() {
      return PARSER;
    }
    
    /**
     * In the message only bit 0x1 is used, and it records whether dpl was set. The lists need no
     * bit, because an empty list means the field is absent.
     */
    private int bitField0_;
    // required .com.telmezo.aop.proto.DataPacketList dpl = 1;
    public static final int DPL_FIELD_NUMBER = 1;
    /**
     * Holds the DataPacketList default when dpl was never set, so once initFields has run getDpl
     * returns a non-null value. Only hasDpl tells whether dpl is really present.
     */
    private com.telmezo.aop.proto.IntelliTraceData.DataPacketList dpl_;
    /**
     * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
     */
    public boolean hasDpl() {
      // True only when bit 0x1 was set by parsing or copied over by buildPartial.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
     */
    public com.telmezo.aop.proto.IntelliTraceData.DataPacketList getDpl() {
      return dpl_;
    }
    /**
     * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
     */
    public com.telmezo.aop.proto.IntelliTraceData.DataPacketListOrBuilder getDplOrBuilder() {
      return dpl_;
    }
    
    // repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;
    public static final int SLOWTRACES_FIELD_NUMBER = 2;
    private java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> slowTraces_;
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    public java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> getSlowTracesList() {
      // Returned directly. The parsing constructor and buildPartial have already made it either
      // the shared empty list or an unmodifiable wrapper, so callers cannot change the message
      // through it.
      return slowTraces_;
    }
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    public java.util.List<? extends com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> 
        getSlowTracesOrBuilderList() {
      // The same list object serves as the OrBuilder list, because each TransactionProto also
      // implements TransactionProtoOrBuilder; the wildcard type keeps it read-only.
      return slowTraces_;
    }
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    public int getSlowTracesCount() {
      return slowTraces_.size();
    }
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    public com.telmezo.aop.proto.TransactionDef.TransactionProto getSlowTraces(int index) {
      // List.get throws IndexOutOfBoundsException for an index outside 0 to getSlowTracesCount() -
      // 1.
      return slowTraces_.get(index);
    }
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
     */
    public com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder getSlowTracesOrBuilder(
        int index) {
      return slowTraces_.get(index);
    }
    
    // repeated .com.telmezo.aop.proto.TransactionProto traces = 3;
    public static final int TRACES_FIELD_NUMBER = 3;
    /**
     * Same representation as slowTraces_: the shared empty list or an unmodifiable wrapper, never
     * null after initFields.
     */
    private java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> traces_;
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    public java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> getTracesList() {
      return traces_;
    }
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    public java.util.List<? extends com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> 
        getTracesOrBuilderList() {
      return traces_;
    }
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    public int getTracesCount() {
      return traces_.size();
    }
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    public com.telmezo.aop.proto.TransactionDef.TransactionProto getTraces(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to getTracesCount() - 1.
      return traces_.get(index);
    }
    /**
     * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
     */
    public com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder getTracesOrBuilder(
        int index) {
      return traces_.get(index);
    }
    
    /**
     * Puts every field in its default state. The parsing constructor calls it before reading, and
     * the static block calls it once for the default instance.
     */
    private void initFields() {
      dpl_ = com.telmezo.aop.proto.IntelliTraceData.DataPacketList.getDefaultInstance();
      slowTraces_ = java.util.Collections.emptyList();
      traces_ = java.util.Collections.emptyList();
    }
    /**
     * Cached answer of isInitialized: -1 means not yet computed, 0 means false and 1 means true.
     * Caching works because a message's fields are not reassigned after construction.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Succeeds only if the required dpl is present and itself initialized, and every element of
     * both lists is initialized; the first failure stops the check. For example, a packet with dpl
     * set and one slow trace missing its own required fields returns false, and that answer is
     * cached.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasDpl()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!getDpl().isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getSlowTracesCount(); i++) {
        if (!getSlowTraces(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getTracesCount(); i++) {
        if (!getTraces(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * getSerializedSize runs first so that this message's size, and through computeMessageSize
     * each nested message's size, are memoized before the length prefixes are written. Fields are
     * written in field-number order, with each list element as its own tag-2 or tag-3 entry,
     * followed by the unknown fields.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(1, dpl_);
      }
      for (int i = 0; i < slowTraces_.size(); i++) {
        output.writeMessage(2, slowTraces_.get(i));
      }
      for (int i = 0; i < traces_.size(); i++) {
        output.writeMessage(3, traces_.get(i));
      }
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means the size has not been computed yet; once computed it is reused, because the fields
     * do not change.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      // Each entry costs tag bytes plus a length varint plus the payload. For field numbers up to
      // 15 the tag is one byte, and a payload under 128 bytes needs a one-byte length. A dpl with
      // a 5-byte payload therefore adds 1 + 1 + 5 = 7.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, dpl_);
      }
      for (int i = 0; i < slowTraces_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, slowTraces_.get(i));
      }
      for (int i = 0; i < traces_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, traces_.get(i));
      }
      // Unknown fields are counted so that the total matches exactly what writeTo emits.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      // Java serialization is routed through the superclass, whose replacement object carries the
      // message as encoded bytes instead of its fields.
      return super.writeReplace();
    }
    
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Throws InvalidProtocolBufferException for malformed bytes and also when the result lacks
      // dpl or has an uninitialized nested message.
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Consumes the stream to its end as one message. To read several packets from one stream,
      // use parseDelimitedFrom.
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads a varint length prefix and then exactly that many bytes, so packets written one
      // after another with writeDelimitedTo can be read in turn. Returns null when the stream is
      // already at its end.
      return PARSER.parseDelimitedFrom(input);
    }
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.SaaSData.SaasPacket parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Starts from defaults: no dpl, empty shared lists, no ownership bits.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Merging into an empty builder shares the prototype's unmodifiable lists instead of copying
     * them; a copy is made only when the builder first modifies a list.
     */
    public static Builder newBuilder(com.telmezo.aop.proto.SaaSData.SaasPacket prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * The parent is told about changes through onChanged. This is used when a SaasPacket builder
     * is nested inside another message's builder.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.telmezo.aop.proto.SaasPacket}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.telmezo.aop.proto.SaaSData.SaasPacketOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.telmezo.aop.proto.SaaSData.internal_static_com_telmezo_aop_proto_SaasPacket_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.telmezo.aop.proto.SaaSData.internal_static_com_telmezo_aop_proto_SaasPacket_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.telmezo.aop.proto.SaaSData.SaasPacket.class, com.telmezo.aop.proto.SaaSData.SaasPacket.Builder.class);
      }
      
      // Construct using com.telmezo.aop.proto.SaaSData.SaasPacket.newBuilder()
      private Builder() {
        // Nothing else happens here; field values start with the defaults given in their
        // declarations.
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library's alwaysUseFieldBuilders flag is set, all three field builders are
       * created at once and take the values out of dpl_, slowTraces_ and traces_. Otherwise each
       * is created only when a builder getter for that field is first called.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getDplFieldBuilder();
          getSlowTracesFieldBuilder();
          getTracesFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets each field either directly or through its field builder. The dpl presence bit is
       * always cleared. The list ownership bits are cleared only in direct mode, because the fresh
       * empty list is shared and must be copied before use.
       */
      public Builder clear() {
        super.clear();
        if (dplBuilder_ == null) {
          dpl_ = com.telmezo.aop.proto.IntelliTraceData.DataPacketList.getDefaultInstance();
        } else {
          dplBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        if (slowTracesBuilder_ == null) {
          slowTraces_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          slowTracesBuilder_.clear();
        }
        if (tracesBuilder_ == null) {
          traces_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
        } else {
          tracesBuilder_.clear();
        }
        return this;
      }
      
      public Builder clone() {
        // Goes through buildPartial, so cloning a builder with missing required fields still
        // works. The clone shares the now-unmodifiable lists and copies them on its first change.
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.telmezo.aop.proto.SaaSData.internal_static_com_telmezo_aop_proto_SaasPacket_descriptor;
      }
      
      public com.telmezo.aop.proto.SaaSData.SaasPacket getDefaultInstanceForType() {
        return com.telmezo.aop.proto.SaaSData.SaasPacket.getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException when isInitialized is false, for example when dpl was
       * never set.
       */
      public com.telmezo.aop.proto.SaaSData.SaasPacket build() {
        com.telmezo.aop.proto.SaaSData.SaasPacket result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Builds without checking required fields. Only the dpl presence bit is transferred, because
       * the list bits describe the builder's ownership and mean nothing in a message. Each owned
       * list is wrapped unmodifiable and its bit cleared, so builder and message share one backing
       * list and the next builder change copies it first. For example, add two traces, call
       * buildPartial, then add a third: the message keeps 2 and the builder holds 3.
       */
      public com.telmezo.aop.proto.SaaSData.SaasPacket buildPartial() {
        com.telmezo.aop.proto.SaaSData.SaasPacket result = new com.telmezo.aop.proto.SaaSData.SaasPacket(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // In field-builder mode the nested builder is built; otherwise the stored DataPacketList
        // is shared as is.
        if (dplBuilder_ == null) {
          result.dpl_ = dpl_;
        } else {
          result.dpl_ = dplBuilder_.build();
        }
        if (slowTracesBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            slowTraces_ = java.util.Collections.unmodifiableList(slowTraces_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          // After this assignment the message and the builder refer to the same list. Bit 0x2 is
          // now clear, so ensureSlowTracesIsMutable copies the list before any later change.
          result.slowTraces_ = slowTraces_;
        } else {
          result.slowTraces_ = slowTracesBuilder_.build();
        }
        if (tracesBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004)) {
            traces_ = java.util.Collections.unmodifiableList(traces_);
            bitField0_ = (bitField0_ & ~0x00000004);
          }
          // Same sharing for traces; bit 0x4 is now clear, so ensureTracesIsMutable copies before
          // the next change.
          result.traces_ = traces_;
        } else {
          result.traces_ = tracesBuilder_.build();
        }
        // result.bitField0_ now holds only 0x1, when dpl was set, or 0.
        result.bitField0_ = to_bitField0_;
        // Lets the library mark this builder as built, so that later changes are reported again to
        // any parent builder.
        onBuilt();
        return result;
      }
      
      /**
       * A SaasPacket takes the typed path below. Any other message type falls back to the
       * superclass, which merges field by field through descriptors.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.telmezo.aop.proto.SaaSData.SaasPacket) {
          return mergeFrom((com.telmezo.aop.proto.SaaSData.SaasPacket)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Merging the default instance is a no-op. dpl is merged only when the other packet has it,
       * and list elements are appended after the existing ones: if this holds [a] and the other
       * holds [b, c], the result is [a, b, c].
       */
      public Builder mergeFrom(com.telmezo.aop.proto.SaaSData.SaasPacket other) {
        if (other == com.telmezo.aop.proto.SaaSData.SaasPacket.getDefaultInstance()) return this;
        if (other.hasDpl()) {
          mergeDpl(other.getDpl());
        }
        if (slowTracesBuilder_ == null) {
          if (!other.slowTraces_.isEmpty()) {
            // When this builder's list is empty, the other message's unmodifiable list is adopted
            // as is and bit 0x2 is cleared, so the next write here copies it rather than altering
            // the other message.
            if (slowTraces_.isEmpty()) {
              slowTraces_ = other.slowTraces_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensureSlowTracesIsMutable();
              // Both lists are non-empty here, so this builder takes ownership of a copy and
              // appends the other message's elements in order.
              slowTraces_.addAll(other.slowTraces_);
            }
            onChanged();
          }
        } else {
          if (!other.slowTraces_.isEmpty()) {
            // An empty field builder is thrown away so the other list can be shared without
            // copying. The builder is re-created at once only if alwaysUseFieldBuilders demands
            // it.
            if (slowTracesBuilder_.isEmpty()) {
              slowTracesBuilder_.dispose();
              slowTracesBuilder_ = null;
              slowTraces_ = other.slowTraces_;
              bitField0_ = (bitField0_ & ~0x00000002);
              slowTracesBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getSlowTracesFieldBuilder() : null;
            } else {
              // A non-empty field builder keeps its existing elements and wraps each incoming
              // message after them.
              slowTracesBuilder_.addAllMessages(other.slowTraces_);
            }
          }
        }
        // Same merging rules for traces, with bit 0x4 playing the role that 0x2 plays for
        // slowTraces.
        if (tracesBuilder_ == null) {
          if (!other.traces_.isEmpty()) {
            if (traces_.isEmpty()) {
              traces_ = other.traces_;
              bitField0_ = (bitField0_ & ~0x00000004);
            } else {
              ensureTracesIsMutable();
              traces_.addAll(other.traces_);
            }
            onChanged();
          }
        } else {
          if (!other.traces_.isEmpty()) {
            if (tracesBuilder_.isEmpty()) {
              tracesBuilder_.dispose();
              tracesBuilder_ = null;
              traces_ = other.traces_;
              bitField0_ = (bitField0_ & ~0x00000004);
              tracesBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getTracesFieldBuilder() : null;
            } else {
              tracesBuilder_.addAllMessages(other.traces_);
            }
          }
        }
        // Unknown fields from the other packet are merged as well, so they reach the next built
        // message.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Applies the same rules as the message's isInitialized but is not memoized, because builder
       * contents keep changing.
       */
      public final boolean isInitialized() {
        if (!hasDpl()) {
          
          return false;
        }
        if (!getDpl().isInitialized()) {
          
          return false;
        }
        for (int i = 0; i < getSlowTracesCount(); i++) {
          if (!getSlowTraces(i).isInitialized()) {
            
            return false;
          }
        }
        for (int i = 0; i < getTracesCount(); i++) {
          if (!getTraces(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Parses a whole SaasPacket and merges it in. Because parsePartialFrom is used, a missing
       * dpl does not fail here; build reports that later. On a parse error the partial message is
       * still merged in the finally block before the exception propagates, so the builder keeps
       * everything read up to the failure.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.telmezo.aop.proto.SaaSData.SaasPacket parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (com.telmezo.aop.proto.SaaSData.SaasPacket) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x1 records that dpl was set. Bit 0x2 means slowTraces_ is a private ArrayList this
       * builder may change in place, and 0x4 means the same for traces_. A clear list bit means
       * the list may be shared with a built message or another packet and must be copied before it
       * is modified.
       */
      private int bitField0_;
      
      // required .com.telmezo.aop.proto.DataPacketList dpl = 1;
      private com.telmezo.aop.proto.IntelliTraceData.DataPacketList dpl_ = com.telmezo.aop.proto.IntelliTraceData.DataPacketList.getDefaultInstance();
      /**
       * Null until getDplFieldBuilder creates it. Once it exists it owns the value and dpl_ is
       * null, which is why every dpl accessor checks it first.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.telmezo.aop.proto.IntelliTraceData.DataPacketList, com.telmezo.aop.proto.IntelliTraceData.DataPacketList.Builder, com.telmezo.aop.proto.IntelliTraceData.DataPacketListOrBuilder> dplBuilder_;
      /**
       * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
       */
      public boolean hasDpl() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
       */
      public com.telmezo.aop.proto.IntelliTraceData.DataPacketList getDpl() {
        if (dplBuilder_ == null) {
          // In direct mode dpl_ is never null: it holds either the default or a value set by the
          // caller.
          return dpl_;
        } else {
          return dplBuilder_.getMessage();
        }
      }
      /**
       * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
       */
      public Builder setDpl(com.telmezo.aop.proto.IntelliTraceData.DataPacketList value) {
        // Direct mode rejects null explicitly, before touching any state. Setting the value also
        // sets the presence bit, even when the value equals the default.
        if (dplBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          dpl_ = value;
          onChanged();
        } else {
          dplBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
       */
      public Builder setDpl(
          com.telmezo.aop.proto.IntelliTraceData.DataPacketList.Builder builderForValue) {
        if (dplBuilder_ == null) {
          // The given builder is built at call time, so later changes to it do not reach this
          // packet.
          dpl_ = builderForValue.build();
          onChanged();
        } else {
          dplBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
       */
      public Builder mergeDpl(com.telmezo.aop.proto.IntelliTraceData.DataPacketList value) {
        // Merges into the existing value only when dpl is present and not the shared default;
        // otherwise the given value is adopted as is. For example, with no dpl yet, mergeDpl(x)
        // stores x itself. With dpl already set to y, it stores a new message built from y with x
        // merged over it.
        if (dplBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              dpl_ != com.telmezo.aop.proto.IntelliTraceData.DataPacketList.getDefaultInstance()) {
            dpl_ =
              com.telmezo.aop.proto.IntelliTraceData.DataPacketList.newBuilder(dpl_).mergeFrom(value).buildPartial();
          } else {
            dpl_ = value;
          }
          onChanged();
        } else {
          dplBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
       */
      public Builder clearDpl() {
        // Restores the default value and clears the presence bit, so hasDpl returns false and
        // build fails until dpl is set again.
        if (dplBuilder_ == null) {
          dpl_ = com.telmezo.aop.proto.IntelliTraceData.DataPacketList.getDefaultInstance();
          onChanged();
        } else {
          dplBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
       */
      public com.telmezo.aop.proto.IntelliTraceData.DataPacketList.Builder getDplBuilder() {
        // The presence bit is set immediately, even if the caller never modifies the returned
        // builder. hasDpl becomes true, and writeTo will emit at least an empty dpl.
        bitField0_ |= 0x00000001;
        onChanged();
        return getDplFieldBuilder().getBuilder();
      }
      /**
       * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
       */
      public com.telmezo.aop.proto.IntelliTraceData.DataPacketListOrBuilder getDplOrBuilder() {
        if (dplBuilder_ != null) {
          // In field-builder mode this may return the live nested builder, which changes as it is
          // edited.
          return dplBuilder_.getMessageOrBuilder();
        } else {
          return dpl_;
        }
      }
      /**
       * <code>required .com.telmezo.aop.proto.DataPacketList dpl = 1;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.telmezo.aop.proto.IntelliTraceData.DataPacketList, com.telmezo.aop.proto.IntelliTraceData.DataPacketList.Builder, com.telmezo.aop.proto.IntelliTraceData.DataPacketListOrBuilder> 
          getDplFieldBuilder() {
        // The current dpl_ and clean state are handed to the new SingleFieldBuilder, and then dpl_
        // is nulled so the field builder is the only owner from here on.
        if (dplBuilder_ == null) {
          dplBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.telmezo.aop.proto.IntelliTraceData.DataPacketList, com.telmezo.aop.proto.IntelliTraceData.DataPacketList.Builder, com.telmezo.aop.proto.IntelliTraceData.DataPacketListOrBuilder>(
                  dpl_,
                  getParentForChildren(),
                  isClean());
          dpl_ = null;
        }
        return dplBuilder_;
      }
      
      // repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;
      private java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> slowTraces_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write: the list is copied into a new ArrayList only when bit 0x2 is clear. For
       * example, after mergeFrom adopts another packet's list, the first addSlowTraces copies it
       * and then appends, leaving the other packet unchanged. Later calls find the bit set and
       * skip the copy.
       */
      private void ensureSlowTracesIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          slowTraces_ = new java.util.ArrayList<com.telmezo.aop.proto.TransactionDef.TransactionProto>(slowTraces_);
          bitField0_ |= 0x00000002;
         }
      }
      
      /**
       * Null until getSlowTracesFieldBuilder runs. After that it holds the elements and
       * slowTraces_ is null, so every accessor checks it first.
       */
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.telmezo.aop.proto.TransactionDef.TransactionProto, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder, com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> slowTracesBuilder_;
      
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> getSlowTracesList() {
        if (slowTracesBuilder_ == null) {
          // An unmodifiable view, so callers cannot change the list without going through the
          // ownership bit and onChanged.
          return java.util.Collections.unmodifiableList(slowTraces_);
        } else {
          return slowTracesBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public int getSlowTracesCount() {
        if (slowTracesBuilder_ == null) {
          return slowTraces_.size();
        } else {
          return slowTracesBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProto getSlowTraces(int index) {
        if (slowTracesBuilder_ == null) {
          return slowTraces_.get(index);
        } else {
          return slowTracesBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public Builder setSlowTraces(
          int index, com.telmezo.aop.proto.TransactionDef.TransactionProto value) {
        // Replaces one element in place, and the index must be within 0 to count - 1. Direct mode
        // rejects a null value before copying the list.
        if (slowTracesBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSlowTracesIsMutable();
          slowTraces_.set(index, value);
          onChanged();
        } else {
          slowTracesBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public Builder setSlowTraces(
          int index, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder builderForValue) {
        if (slowTracesBuilder_ == null) {
          ensureSlowTracesIsMutable();
          slowTraces_.set(index, builderForValue.build());
          onChanged();
        } else {
          slowTracesBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public Builder addSlowTraces(com.telmezo.aop.proto.TransactionDef.TransactionProto value) {
        // Null is rejected before ensureSlowTracesIsMutable, so a failed call leaves the list
        // unshared and unchanged.
        if (slowTracesBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSlowTracesIsMutable();
          slowTraces_.add(value);
          onChanged();
        } else {
          slowTracesBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public Builder addSlowTraces(
          int index, com.telmezo.aop.proto.TransactionDef.TransactionProto value) {
        // The index may equal the current count, which appends at the end; a larger index throws
        // IndexOutOfBoundsException.
        if (slowTracesBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSlowTracesIsMutable();
          slowTraces_.add(index, value);
          onChanged();
        } else {
          slowTracesBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public Builder addSlowTraces(
          com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder builderForValue) {
        if (slowTracesBuilder_ == null) {
          ensureSlowTracesIsMutable();
          slowTraces_.add(builderForValue.build());
          onChanged();
        } else {
          slowTracesBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public Builder addSlowTraces(
          int index, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder builderForValue) {
        if (slowTracesBuilder_ == null) {
          ensureSlowTracesIsMutable();
          slowTraces_.add(index, builderForValue.build());
          onChanged();
        } else {
          slowTracesBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public Builder addAllSlowTraces(
          java.lang.Iterable<? extends com.telmezo.aop.proto.TransactionDef.TransactionProto> values) {
        // Makes the list owned first, then appends the values in iteration order.
        if (slowTracesBuilder_ == null) {
          ensureSlowTracesIsMutable();
          super.addAll(values, slowTraces_);
          onChanged();
        } else {
          slowTracesBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public Builder clearSlowTraces() {
        // Goes back to the shared empty list and clears ownership, so the next add allocates a
        // fresh ArrayList.
        if (slowTracesBuilder_ == null) {
          slowTraces_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          slowTracesBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public Builder removeSlowTraces(int index) {
        // Later elements shift down by one; for example, removing index 0 from [a, b, c] leaves
        // [b, c].
        if (slowTracesBuilder_ == null) {
          ensureSlowTracesIsMutable();
          slowTraces_.remove(index);
          onChanged();
        } else {
          slowTracesBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder getSlowTracesBuilder(
          int index) {
        // Switches slowTraces permanently into field-builder mode: from here on slowTraces_ is
        // null and all access goes through slowTracesBuilder_.
        return getSlowTracesFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder getSlowTracesOrBuilder(
          int index) {
        if (slowTracesBuilder_ == null) {
          return slowTraces_.get(index);  } else {
          return slowTracesBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public java.util.List<? extends com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> 
           getSlowTracesOrBuilderList() {
        if (slowTracesBuilder_ != null) {
          return slowTracesBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(slowTraces_);
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder addSlowTracesBuilder() {
        // Appends a default TransactionProto and returns its builder. Edits made through that
        // builder appear in the next build of this packet.
        return getSlowTracesFieldBuilder().addBuilder(
            com.telmezo.aop.proto.TransactionDef.TransactionProto.getDefaultInstance());
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder addSlowTracesBuilder(
          int index) {
        return getSlowTracesFieldBuilder().addBuilder(
            index, com.telmezo.aop.proto.TransactionDef.TransactionProto.getDefaultInstance());
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto slowTraces = 2;</code>
       */
      public java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder> 
           getSlowTracesBuilderList() {
        // Creates the field builder if needed and exposes a builder for every element, which also
        // keeps the field in field-builder mode.
        return getSlowTracesFieldBuilder().getBuilderList();
      }
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.telmezo.aop.proto.TransactionDef.TransactionProto, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder, com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> 
          getSlowTracesFieldBuilder() {
        // Bit 0x2 tells the new RepeatedFieldBuilder whether it may change the list in place or
        // must copy it first. slowTraces_ is then nulled so the field builder is the only owner.
        if (slowTracesBuilder_ == null) {
          slowTracesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
              com.telmezo.aop.proto.TransactionDef.TransactionProto, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder, com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder>(
                  slowTraces_,
                  ((bitField0_ & 0x00000002) == 0x00000002),
                  getParentForChildren(),
                  isClean());
          slowTraces_ = null;
        }
        return slowTracesBuilder_;
      }
      
      // repeated .com.telmezo.aop.proto.TransactionProto traces = 3;
      private java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> traces_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write for traces, guarded by bit 0x4. A shared list from mergeFrom or buildPartial
       * is copied before its first change.
       */
      private void ensureTracesIsMutable() {
        if (!((bitField0_ & 0x00000004) == 0x00000004)) {
          traces_ = new java.util.ArrayList<com.telmezo.aop.proto.TransactionDef.TransactionProto>(traces_);
          bitField0_ |= 0x00000004;
         }
      }
      
      /**
       * Null until getTracesFieldBuilder runs; after that traces_ is null and this holds the
       * elements.
       */
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.telmezo.aop.proto.TransactionDef.TransactionProto, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder, com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> tracesBuilder_;
      
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto> getTracesList() {
        if (tracesBuilder_ == null) {
          // An unmodifiable view, so changes must go through the builder methods that keep bit 0x4
          // and onChanged in step.
          return java.util.Collections.unmodifiableList(traces_);
        } else {
          return tracesBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public int getTracesCount() {
        if (tracesBuilder_ == null) {
          return traces_.size();
        } else {
          return tracesBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProto getTraces(int index) {
        if (tracesBuilder_ == null) {
          return traces_.get(index);
        } else {
          return tracesBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public Builder setTraces(
          int index, com.telmezo.aop.proto.TransactionDef.TransactionProto value) {
        // The index must already exist; direct mode rejects a null value before any copy is made.
        if (tracesBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureTracesIsMutable();
          traces_.set(index, value);
          onChanged();
        } else {
          tracesBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public Builder setTraces(
          int index, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder builderForValue) {
        if (tracesBuilder_ == null) {
          ensureTracesIsMutable();
          traces_.set(index, builderForValue.build());
          onChanged();
        } else {
          tracesBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public Builder addTraces(com.telmezo.aop.proto.TransactionDef.TransactionProto value) {
        if (tracesBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureTracesIsMutable();
          traces_.add(value);
          onChanged();
        } else {
          tracesBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public Builder addTraces(
          int index, com.telmezo.aop.proto.TransactionDef.TransactionProto value) {
        // Inserting at index equal to the count appends; anything beyond that throws
        // IndexOutOfBoundsException.
        if (tracesBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureTracesIsMutable();
          traces_.add(index, value);
          onChanged();
        } else {
          tracesBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public Builder addTraces(
          com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder builderForValue) {
        if (tracesBuilder_ == null) {
          ensureTracesIsMutable();
          traces_.add(builderForValue.build());
          onChanged();
        } else {
          tracesBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public Builder addTraces(
          int index, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder builderForValue) {
        if (tracesBuilder_ == null) {
          ensureTracesIsMutable();
          traces_.add(index, builderForValue.build());
          onChanged();
        } else {
          tracesBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public Builder addAllTraces(
          java.lang.Iterable<? extends com.telmezo.aop.proto.TransactionDef.TransactionProto> values) {
        if (tracesBuilder_ == null) {
          // Ownership is taken before appending, so a list shared with a built message is never
          // altered.
          ensureTracesIsMutable();
          super.addAll(values, traces_);
          onChanged();
        } else {
          tracesBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public Builder clearTraces() {
        if (tracesBuilder_ == null) {
          // Drops back to the shared empty list and clears bit 0x4, so the next add allocates a
          // new list.
          traces_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
          onChanged();
        } else {
          tracesBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public Builder removeTraces(int index) {
        if (tracesBuilder_ == null) {
          ensureTracesIsMutable();
          traces_.remove(index);
          onChanged();
        } else {
          tracesBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder getTracesBuilder(
          int index) {
        // Calling this moves traces into field-builder mode for the rest of the builder's life.
        return getTracesFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder getTracesOrBuilder(
          int index) {
        if (tracesBuilder_ == null) {
          return traces_.get(index);  } else {
          return tracesBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public java.util.List<? extends com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> 
           getTracesOrBuilderList() {
        if (tracesBuilder_ != null) {
          return tracesBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(traces_);
        }
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder addTracesBuilder() {
        // Appends a default TransactionProto and returns its live builder. Edits made to it show
        // up in later builds.
        return getTracesFieldBuilder().addBuilder(
            com.telmezo.aop.proto.TransactionDef.TransactionProto.getDefaultInstance());
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder addTracesBuilder(
          int index) {
        return getTracesFieldBuilder().addBuilder(
            index, com.telmezo.aop.proto.TransactionDef.TransactionProto.getDefaultInstance());
      }
      /**
       * <code>repeated .com.telmezo.aop.proto.TransactionProto traces = 3;</code>
       */
      public java.util.List<com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder> 
           getTracesBuilderList() {
        return getTracesFieldBuilder().getBuilderList();
      }
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.telmezo.aop.proto.TransactionDef.TransactionProto, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder, com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder> 
          getTracesFieldBuilder() {
        if (tracesBuilder_ == null) {
          // Passes ownership bit 0x4 so the RepeatedFieldBuilder knows whether it may change the
          // list in place. traces_ is then nulled, leaving one owner.
          tracesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
              com.telmezo.aop.proto.TransactionDef.TransactionProto, com.telmezo.aop.proto.TransactionDef.TransactionProto.Builder, com.telmezo.aop.proto.TransactionDef.TransactionProtoOrBuilder>(
                  traces_,
                  ((bitField0_ & 0x00000004) == 0x00000004),
                  getParentForChildren(),
                  isClean());
          traces_ = null;
        }
        return tracesBuilder_;
      }
      
      // @@protoc_insertion_point(builder_scope:com.telmezo.aop.proto.SaasPacket)
    }
    
    static {
      // The noInit constructor leaves fields null, so initFields must run before
      // getDefaultInstance can be used. Both happen here while the class loads.
      defaultInstance = new SaasPacket(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.telmezo.aop.proto.SaasPacket)
  }
  
  /**
   * Set by the assigner in the static block below; the message and Builder getDescriptor methods
   * return it.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_com_telmezo_aop_proto_SaasPacket_descriptor;
  /**
   * Maps the field names Dpl, SlowTraces and Traces to accessor methods; it is built by the
   * assigner and bound lazily on first use.
   */
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_telmezo_aop_proto_SaasPacket_fieldAccessorTable;
  
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of this file's descriptor, split into string pieces and joined at compile
    // time. It is handed unchanged to the library, which parses it.
    java.lang.String[] descriptorData = {
      "\n com/telmezo/aop/proto/saas.proto\022\025com" +
      ".telmezo.aop.proto\032(com/telmezo/aop/pr" +
      "oto/transactions.proto\032(com/telmezo/aop" +
      "/proto/intellitrace.proto\"\266\001\n\nSaasPacket" +
      "\0222\n\003dpl\030\001 \002(\0132%.com.telmezo.aop.proto." +
      "DataPacketList\022;\n\nslowTraces\030\002 \003(\0132\047.co" +
      "m.telmezo.aop.proto.TransactionProto\0227\n" +
      "\006traces\030\003 \003(\0132\047.com.telmezo.aop.proto.T" +
      "ransactionProtoB\nB\010SaaSData"
    };
    // The library calls this once the file descriptor is built. It stores the root, takes the
    // first message type as SaasPacket's descriptor, and creates the accessor table. The names in
    // the table are listed in field order and become getDpl, getSlowTraces and getTraces through
    // the Builder and message classes.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_com_telmezo_aop_proto_SaasPacket_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_com_telmezo_aop_proto_SaasPacket_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_com_telmezo_aop_proto_SaasPacket_descriptor,
              new java.lang.String[] { "Dpl", "SlowTraces", "Traces", });
          return null;
        }
      };
    // Calling getDescriptor on TransactionDef and IntelliTraceData forces their static
    // initializers to run first, because SaasPacket's fields refer to message types those files
    // describe.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.telmezo.aop.proto.TransactionDef.getDescriptor(),
          com.telmezo.aop.proto.IntelliTraceData.getDescriptor(),
        }, assigner);
  }
  
  // @@protoc_insertion_point(outer_class_scope)
}
