/*
 * Defines three immutable message types with their builders: CPUUsage holds four optional int32
 * counters, OSHistoryData holds one record with four required fields (including a nested CPUUsage)
 * plus optional int32 counters and a bool, and OSHistoryDataList holds a repeated list of
 * OSHistoryData. Data enters a message either through a Builder, whose setters flip presence bits
 * that buildPartial copies into a new message, or through PARSER, which reads tags from a
 * CodedInputStream in a private constructor. Serialization walks the same presence bits and writes
 * only the fields that are set, then appends any unknown fields kept from parsing. The static
 * block at the end builds the file descriptor and the per-message accessor tables that every
 * getDescriptor and internalGetFieldAccessorTable call returns, so reflective access depends on
 * that block having run.
 */
package com.telmezo.aop.proto;

/**
 * Holder class with a private constructor: it only scopes the nested message types and owns the
 * static descriptor state that all of them read.
 */
public final class OSHistoryDataProto {
  private OSHistoryDataProto() {}
  /**
   * The body is empty, so calling this leaves the given registry unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by CPUUsage and its Builder, so code can read a finished message or one
   * still being built through the same calls. Each hasX reports presence separately from getX,
   * which returns 0 when the field is absent.
   */
  public interface CPUUsageOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // optional int32 user = 1;
    boolean hasUser();
    int getUser();
    
    // optional int32 system = 2;
    boolean hasSystem();
    int getSystem();
    
    // optional int32 io = 3;
    boolean hasIo();
    int getIo();
    
    // optional int32 max = 4;
    boolean hasMax();
    int getMax();
  }
  /**
   * Immutable message with four optional int32 fields. Presence is tracked by one bit each in
   * bitField0_ (user 0x1, system 0x2, io 0x4, max 0x8), so a field explicitly set to 0 stays
   * distinct from an absent one and is still written out.
   */
  public static final class CPUUsage extends
      com.google.protobuf.GeneratedMessage
      implements CPUUsageOrBuilder {
    // Use CPUUsage.newBuilder() to construct.
    private CPUUsage(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Called only from Builder.buildPartial, which fills the field values and presence bits
      // after this returns.
      super(builder);
      // Takes over the builder's unknown fields, so tags the builder merged in but does not know
      // survive into the built message.
      this.unknownFields = builder.getUnknownFields();
    }
    private CPUUsage(boolean noInit) {
      // Used only by the static block for defaultInstance; the field values are set right after by
      // initFields in that block.
      this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }
    
    /**
     * Shared empty instance with every presence bit clear; typed mergeFrom compares against it by
     * identity to skip a merge that would change nothing.
     */
    private static final CPUUsage defaultInstance;
    public static CPUUsage getDefaultInstance() {
      return defaultInstance;
    }
    
    public CPUUsage getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Fields read from the wire whose tags this type does not handle. writeTo emits them after the
     * known fields, so such tags pass through a parse and re-serialize unchanged.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    // Reads the fields straight from the stream; used by PARSER.
    private CPUUsage(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Resets every value to 0 before reading, so a field missing from the stream reads as 0 with
      // its presence bit clear.
      initFields();
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        // Reads one tag per pass. A tag packs the field number and wire type as (number << 3) |
        // type, so field 1 as a varint is 1 << 3 | 0 = 8, which is the first case below.
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of the input, which ends the message.
            case 0:
              done = true;
              break;
            default: {
              // Any tag not matched below is stored in unknownFields. parseUnknownField returns
              // false for an end-group tag, which also ends the loop. Placing default before the
              // other cases does not change how Java matches them.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 8 is field user. The presence bit is set as soon as the tag is seen, so a wire
            // value of 0 still makes hasUser true.
            case 8: {
              bitField0_ |= 0x00000001;
              user_ = input.readInt32();
              break;
            }
            // Tag 16 = 2 << 3, field system as a varint.
            case 16: {
              bitField0_ |= 0x00000002;
              system_ = input.readInt32();
              break;
            }
            // Tag 24 = 3 << 3, field io.
            case 24: {
              bitField0_ |= 0x00000004;
              io_ = input.readInt32();
              break;
            }
            // Tag 32 = 4 << 3, field max. If a field appears twice on the wire, the later value
            // overwrites the earlier one.
            case 32: {
              bitField0_ |= 0x00000008;
              max_ = input.readInt32();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception, so Builder.mergeFrom can still
        // merge what was read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped in the protobuf exception type, again carrying the
        // partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even an unfinished message handed out through
        // an exception has its unknownFields set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Reads the descriptor that the outer class's static block assigned. Touching that static
      // field makes Java initialize the outer class first if it has not been initialized yet.
      return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_CPUUsage_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds the shared accessor table to this class and its Builder on first use. The table maps
      // the stems User, System, Io and Max to the matching getters and setters for reflective
      // access.
      return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_CPUUsage_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.class, com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.Builder.class);
    }
    
    /**
     * Every parseFrom and parseDelimitedFrom overload goes through this object. parsePartialFrom
     * builds the message straight from the stream without any required-field check; the library's
     * parseFrom wrappers perform that check afterwards.
     */
    public static com.google.protobuf.Parser<CPUUsage> PARSER =
        new com.google.protobuf.AbstractParser<CPUUsage>() {
      public CPUUsage parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new CPUUsage(input, extensionRegistry);
      }
    };
    
    public com.google.protobuf.Parser<CPUUsage> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits for the four fields. On a built message only the parsing constructor and
     * Builder.buildPartial write it; writeTo and getSerializedSize read it to decide which fields
     * to emit.
     */
    private int bitField0_;
    // optional int32 user = 1;
    public static final int USER_FIELD_NUMBER = 1;
    private int user_;
    public boolean hasUser() {
      // Tests bit 0x1. getUser alone cannot tell an absent field from a stored 0.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getUser() {
      return user_;
    }
    
    // optional int32 system = 2;
    public static final int SYSTEM_FIELD_NUMBER = 2;
    private int system_;
    public boolean hasSystem() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public int getSystem() {
      return system_;
    }
    
    // optional int32 io = 3;
    public static final int IO_FIELD_NUMBER = 3;
    private int io_;
    public boolean hasIo() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getIo() {
      return io_;
    }
    
    // optional int32 max = 4;
    public static final int MAX_FIELD_NUMBER = 4;
    private int max_;
    public boolean hasMax() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getMax() {
      return max_;
    }
    
    /**
     * Sets the values that the getters return for absent fields. Presence bits are left alone
     * because a new instance already starts with bitField0_ at 0.
     */
    private void initFields() {
      user_ = 0;
      system_ = 0;
      io_ = 0;
      max_ = 0;
    }
    /**
     * Caches isInitialized as -1 for unknown, 0 for false and 1 for true. CPUUsage has no required
     * fields, so once this is computed it is always 1.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // The return value is ignored; the call only makes sure memoizedSerializedSize is filled
      // before any bytes are written.
      getSerializedSize();
      // Fields are written in ascending field-number order, and each one only when its presence
      // bit is set, so an absent field adds no bytes.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, user_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt32(2, system_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt32(3, io_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt32(4, max_);
      }
      // Unknown fields kept from parsing go last, after all known fields.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * Cached byte count, -1 until first computed. The message is immutable, so the cached value
     * never goes stale.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // computeInt32Size counts the tag plus the varint value. For example, user = 5 gives 1 tag
        // byte + 1 value byte = 2. A negative int32 is sign-extended to 10 value bytes, giving 11.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, user_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, system_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, io_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(4, max_);
      }
      // Unknown fields add their own serialized size, matching what writeTo appends after the
      // known fields.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      // Hands Java serialization to the superclass's writeReplace, so the object stream stores
      // what that method returns instead of these fields.
      return super.writeReplace();
    }
    
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // All parseFrom overloads delegate to PARSER. The library checks isInitialized after
      // parsing, and for CPUUsage that check always passes because its isInitialized returns true.
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads until the stream ends, so the stream must hold exactly one message;
      // parseDelimitedFrom is the variant for reading several messages in a row.
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads a varint length prefix and then exactly that many bytes, so messages written one
      // after another with a length prefix can be read back in turn from one stream.
      return PARSER.parseDelimitedFrom(input);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Starts from a builder with every presence bit clear.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage prototype) {
      // Merges the prototype into a fresh builder, so only the fields present in the prototype are
      // copied, along with its unknown fields.
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      // Used when this message is edited as a nested field inside another builder. The parent is
      // passed in so that changes made here can be reported to it.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart with its own bitField0_ and its own copies of the four ints.
     * buildPartial copies the values out, so later setter calls never change a message that was
     * already built.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.telmezo.aop.proto.OSHistoryDataProto.CPUUsageOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_CPUUsage_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_CPUUsage_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.class, com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.Builder.class);
      }
      
      // Construct using com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets each value to 0 and clears its presence bit, returning the builder to the same
       * state newBuilder gives.
       */
      public Builder clear() {
        super.clear();
        user_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        system_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        io_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        max_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      
      public Builder clone() {
        // Snapshots the current state with buildPartial and merges it into a fresh builder. Unlike
        // build, this never checks for required fields.
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.getDescriptor();
      }
      
      public com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage getDefaultInstanceForType() {
        return com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.getDefaultInstance();
      }
      
      /**
       * Rejects the result when isInitialized is false. For CPUUsage that never happens, so build
       * and buildPartial give the same result.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage build() {
        com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies every value even when it is absent, and copies the presence bits one at a time into
       * to_bitField0_. The bit positions line up one to one, so a builder with user and max set
       * has from 0x9 and the result gets 0x9.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage buildPartial() {
        com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage result = new com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.user_ = user_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.system_ = system_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.io_ = io_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.max_ = max_;
        result.bitField0_ = to_bitField0_;
        // Reports to the library that a message was built from this builder, before the result is
        // returned.
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        // Takes the typed path for a CPUUsage. Any other Message goes to the library's
        // descriptor-based merge.
        if (other instanceof com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage) {
          return mergeFrom((com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage other) {
        // Returns at once for the shared default instance, which has nothing set. Otherwise only
        // fields present in other overwrite this builder, so merging {user=3} into {user=1, io=2}
        // gives {user=3, io=2}.
        if (other == com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.getDefaultInstance()) return this;
        if (other.hasUser()) {
          setUser(other.getUser());
        }
        if (other.hasSystem()) {
          setSystem(other.getSystem());
        }
        if (other.hasIo()) {
          setIo(other.getIo());
        }
        if (other.hasMax()) {
          setMax(other.getMax());
        }
        // Unknown fields are merged too, so tags this type does not know survive a merge.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        return true;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage parsedMessage = null;
        try {
          // Parses a complete CPUUsage from the stream first and only then merges it into this
          // builder.
          parsedMessage = com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // On a parse error, the finally block still merges the fields read before the failure,
          // and then the exception propagates.
          parsedMessage = (com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      
      /**
       * Builder-side presence bits, using the same layout as the message: 0x1 user, 0x2 system,
       * 0x4 io, 0x8 max.
       */
      private int bitField0_;
      
      // optional int32 user = 1;
      private int user_ ;
      public boolean hasUser() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getUser() {
        return user_;
      }
      /**
       * Sets the presence bit together with the value, so setUser(0) makes hasUser true and
       * writeTo emits the field. onChanged lets a parent builder know this one was modified.
       */
      public Builder setUser(int value) {
        bitField0_ |= 0x00000001;
        user_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and restores 0, so the field is no longer written and getUser returns 0.
       */
      public Builder clearUser() {
        bitField0_ = (bitField0_ & ~0x00000001);
        user_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 system = 2;
      private int system_ ;
      public boolean hasSystem() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getSystem() {
        return system_;
      }
      /**
       * Same pattern as setUser, using bit 0x2.
       */
      public Builder setSystem(int value) {
        bitField0_ |= 0x00000002;
        system_ = value;
        onChanged();
        return this;
      }
      public Builder clearSystem() {
        bitField0_ = (bitField0_ & ~0x00000002);
        system_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 io = 3;
      private int io_ ;
      public boolean hasIo() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getIo() {
        return io_;
      }
      /**
       * Same pattern, using bit 0x4.
       */
      public Builder setIo(int value) {
        bitField0_ |= 0x00000004;
        io_ = value;
        onChanged();
        return this;
      }
      public Builder clearIo() {
        bitField0_ = (bitField0_ & ~0x00000004);
        io_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 max = 4;
      private int max_ ;
      public boolean hasMax() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getMax() {
        return max_;
      }
      /**
       * Same pattern, using bit 0x8. Any int value is accepted; negative values cost 10 value
       * bytes on the wire.
       */
      public Builder setMax(int value) {
        bitField0_ |= 0x00000008;
        max_ = value;
        onChanged();
        return this;
      }
      public Builder clearMax() {
        bitField0_ = (bitField0_ & ~0x00000008);
        max_ = 0;
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:com.telmezo.aop.proto.CPUUsage)
    }
    
    static {
      // Creates the shared default instance through the no-init constructor and then sets every
      // value to 0. Its presence bits stay 0, so every hasX on it returns false.
      defaultInstance = new CPUUsage(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.telmezo.aop.proto.CPUUsage)
  }
  
  /**
   * Read view with four required fields (sessionId, dt, server, cpuusage) and ten optional ones.
   * getServer and getServerBytes expose the same string as text or as UTF-8 bytes.
   */
  public interface OSHistoryDataOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required int64 sessionId = 5;
    boolean hasSessionId();
    long getSessionId();
    
    // required int64 dt = 6;
    boolean hasDt();
    long getDt();
    
    // required string server = 7;
    boolean hasServer();
    String getServer();
    com.google.protobuf.ByteString getServerBytes();
    
    // required .com.telmezo.aop.proto.CPUUsage cpuusage = 8;
    boolean hasCpuusage();
    com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage getCpuusage();
    com.telmezo.aop.proto.OSHistoryDataProto.CPUUsageOrBuilder getCpuusageOrBuilder();
    
    // optional int32 processes = 9;
    boolean hasProcesses();
    int getProcesses();
    
    // optional int32 swapmemoryusage = 10;
    boolean hasSwapmemoryusage();
    int getSwapmemoryusage();
    
    // optional int32 physicalMemoryFree = 11;
    boolean hasPhysicalMemoryFree();
    int getPhysicalMemoryFree();
    
    // optional int32 processesQuelueLength = 12;
    boolean hasProcessesQuelueLength();
    int getProcessesQuelueLength();
    
    // optional int32 pageFileUsage = 13;
    boolean hasPageFileUsage();
    int getPageFileUsage();
    
    // optional int32 diskTransfers = 14;
    boolean hasDiskTransfers();
    int getDiskTransfers();
    
    // optional int32 contextSwitches = 15;
    boolean hasContextSwitches();
    int getContextSwitches();
    
    // optional int32 tcpConnections = 16;
    boolean hasTcpConnections();
    int getTcpConnections();
    
    // optional int32 load = 17;
    boolean hasLoad();
    int getLoad();
    
    // optional bool isWindows = 18;
    boolean hasIsWindows();
    boolean getIsWindows();
  }
  /**
   * Immutable record whose four required fields must all be present for isInitialized to pass.
   * Presence uses bits 0x1 through 0x2000 of bitField0_, in field-number order from sessionId at
   * 0x1 to isWindows at 0x2000.
   */
  public static final class OSHistoryData extends
      com.google.protobuf.GeneratedMessage
      implements OSHistoryDataOrBuilder {
    // Use OSHistoryData.newBuilder() to construct.
    private OSHistoryData(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Keeps the builder's unknown fields, as in CPUUsage, before buildPartial copies the values.
      this.unknownFields = builder.getUnknownFields();
    }
    private OSHistoryData(boolean noInit) {
      this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }
    
    /**
     * Shared empty instance with no fields present. Because its required fields are missing, it
     * fails isInitialized.
     */
    private static final OSHistoryData defaultInstance;
    public static OSHistoryData getDefaultInstance() {
      return defaultInstance;
    }
    
    public OSHistoryData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    // Reads the fields straight from the stream; used by PARSER.
    private OSHistoryData(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Sets server_ to empty text and cpuusage_ to CPUUsage's default instance, so getServer and
      // getCpuusage return values rather than null for fields the stream lacks.
      initFields();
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
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 40 = 5 << 3, so field 5, sessionId, read as a 64-bit varint.
            case 40: {
              bitField0_ |= 0x00000001;
              sessionId_ = input.readInt64();
              break;
            }
            // Tag 48 = 6 << 3, so field dt, also int64.
            case 48: {
              bitField0_ |= 0x00000002;
              dt_ = input.readInt64();
              break;
            }
            // Tag 58 = 7 << 3 | 2, a length-delimited field. The raw bytes are stored without
            // UTF-8 decoding; getServer decodes them on first use.
            case 58: {
              bitField0_ |= 0x00000004;
              server_ = input.readBytes();
              break;
            }
            // Tag 66 = 8 << 3 | 2, the nested CPUUsage. If the field already appeared earlier in
            // the stream, the new copy is merged into the old one instead of replacing it, so
            // occurrences {user=1} then {io=2} give {user=1, io=2}.
            case 66: {
              com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.Builder subBuilder = null;
              if (((bitField0_ & 0x00000008) == 0x00000008)) {
                subBuilder = cpuusage_.toBuilder();
              }
              cpuusage_ = input.readMessage(com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(cpuusage_);
                cpuusage_ = subBuilder.buildPartial();
              }
              // The bit is set only after the nested message has been read and merged.
              bitField0_ |= 0x00000008;
              break;
            }
            // Tags 72 through 120 step by 8 for fields 9 to 15, each read as an int32 varint into
            // its own presence bit.
            case 72: {
              bitField0_ |= 0x00000010;
              processes_ = input.readInt32();
              break;
            }
            case 80: {
              bitField0_ |= 0x00000020;
              swapmemoryusage_ = input.readInt32();
              break;
            }
            case 88: {
              bitField0_ |= 0x00000040;
              physicalMemoryFree_ = input.readInt32();
              break;
            }
            case 96: {
              bitField0_ |= 0x00000080;
              processesQuelueLength_ = input.readInt32();
              break;
            }
            case 104: {
              bitField0_ |= 0x00000100;
              pageFileUsage_ = input.readInt32();
              break;
            }
            case 112: {
              bitField0_ |= 0x00000200;
              diskTransfers_ = input.readInt32();
              break;
            }
            case 120: {
              bitField0_ |= 0x00000400;
              contextSwitches_ = input.readInt32();
              break;
            }
            // Tag 128 = 16 << 3 no longer fits in one varint byte, so from field 16 on the tag
            // takes two bytes on the wire.
            case 128: {
              bitField0_ |= 0x00000800;
              tcpConnections_ = input.readInt32();
              break;
            }
            case 136: {
              bitField0_ |= 0x00001000;
              load_ = input.readInt32();
              break;
            }
            // Tag 144 = 18 << 3, the bool field isWindows, read as a varint.
            case 144: {
              bitField0_ |= 0x00002000;
              isWindows_ = input.readBool();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Hands the partly filled record to the caller through the exception, as in CPUUsage.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on every exit path, so an unfinished record still has its unknown fields set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_OSHistoryData_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_OSHistoryData_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.class, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder.class);
    }
    
    /**
     * parsePartialFrom does not check the four required fields. The parseFrom overloads go through
     * the library, which then rejects a record missing any of them.
     */
    public static com.google.protobuf.Parser<OSHistoryData> PARSER =
        new com.google.protobuf.AbstractParser<OSHistoryData>() {
      public OSHistoryData parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new OSHistoryData(input, extensionRegistry);
      }
    };
    
    public com.google.protobuf.Parser<OSHistoryData> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits for all fourteen fields. writeTo, getSerializedSize and the hasX methods all
     * read it.
     */
    private int bitField0_;
    // required int64 sessionId = 5;
    public static final int SESSIONID_FIELD_NUMBER = 5;
    private long sessionId_;
    public boolean hasSessionId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getSessionId() {
      return sessionId_;
    }
    
    // required int64 dt = 6;
    public static final int DT_FIELD_NUMBER = 6;
    private long dt_;
    public boolean hasDt() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getDt() {
      return dt_;
    }
    
    // required string server = 7;
    public static final int SERVER_FIELD_NUMBER = 7;
    /**
     * Holds either a String or a ByteString. The getters convert between the two on demand and
     * store the converted form back here, so the stored type can change after construction while
     * the value seen by callers stays the same.
     */
    private java.lang.Object server_;
    public boolean hasServer() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * If the field still holds bytes from parsing, decodes them as UTF-8. The decoded String is
     * cached only when the bytes are valid UTF-8; otherwise they are decoded again on each call
     * and getServerBytes keeps returning the original bytes.
     */
    public String getServer() {
      java.lang.Object ref = server_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          server_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a String as UTF-8 and caches the ByteString, so writeTo and getSerializedSize, which
     * both call this, encode it only once.
     */
    public com.google.protobuf.ByteString getServerBytes() {
      java.lang.Object ref = server_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        server_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // required .com.telmezo.aop.proto.CPUUsage cpuusage = 8;
    public static final int CPUUSAGE_FIELD_NUMBER = 8;
    /**
     * Starts as CPUUsage's default instance, so getCpuusage returns an empty message rather than
     * null when the field is absent.
     */
    private com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage cpuusage_;
    public boolean hasCpuusage() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage getCpuusage() {
      return cpuusage_;
    }
    /**
     * Returns the same object as getCpuusage, because a built message has no nested builder.
     */
    public com.telmezo.aop.proto.OSHistoryDataProto.CPUUsageOrBuilder getCpuusageOrBuilder() {
      return cpuusage_;
    }
    
    // optional int32 processes = 9;
    public static final int PROCESSES_FIELD_NUMBER = 9;
    private int processes_;
    public boolean hasProcesses() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public int getProcesses() {
      return processes_;
    }
    
    // optional int32 swapmemoryusage = 10;
    public static final int SWAPMEMORYUSAGE_FIELD_NUMBER = 10;
    private int swapmemoryusage_;
    public boolean hasSwapmemoryusage() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public int getSwapmemoryusage() {
      return swapmemoryusage_;
    }
    
    // optional int32 physicalMemoryFree = 11;
    public static final int PHYSICALMEMORYFREE_FIELD_NUMBER = 11;
    private int physicalMemoryFree_;
    public boolean hasPhysicalMemoryFree() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getPhysicalMemoryFree() {
      return physicalMemoryFree_;
    }
    
    // optional int32 processesQuelueLength = 12;
    public static final int PROCESSESQUELUELENGTH_FIELD_NUMBER = 12;
    private int processesQuelueLength_;
    public boolean hasProcessesQuelueLength() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public int getProcessesQuelueLength() {
      return processesQuelueLength_;
    }
    
    // optional int32 pageFileUsage = 13;
    public static final int PAGEFILEUSAGE_FIELD_NUMBER = 13;
    private int pageFileUsage_;
    public boolean hasPageFileUsage() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public int getPageFileUsage() {
      return pageFileUsage_;
    }
    
    // optional int32 diskTransfers = 14;
    public static final int DISKTRANSFERS_FIELD_NUMBER = 14;
    private int diskTransfers_;
    public boolean hasDiskTransfers() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public int getDiskTransfers() {
      return diskTransfers_;
    }
    
    // optional int32 contextSwitches = 15;
    public static final int CONTEXTSWITCHES_FIELD_NUMBER = 15;
    private int contextSwitches_;
    public boolean hasContextSwitches() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public int getContextSwitches() {
      return contextSwitches_;
    }
    
    // optional int32 tcpConnections = 16;
    public static final int TCPCONNECTIONS_FIELD_NUMBER = 16;
    private int tcpConnections_;
    public boolean hasTcpConnections() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public int getTcpConnections() {
      return tcpConnections_;
    }
    
    // optional int32 load = 17;
    public static final int LOAD_FIELD_NUMBER = 17;
    private int load_;
    public boolean hasLoad() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    public int getLoad() {
      return load_;
    }
    
    // optional bool isWindows = 18;
    public static final int ISWINDOWS_FIELD_NUMBER = 18;
    private boolean isWindows_;
    public boolean hasIsWindows() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    public boolean getIsWindows() {
      return isWindows_;
    }
    
    /**
     * Default values that the getters return for absent fields; server_ starts as empty text.
     */
    private void initFields() {
      sessionId_ = 0L;
      dt_ = 0L;
      server_ = "";
      cpuusage_ = com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.getDefaultInstance();
      processes_ = 0;
      swapmemoryusage_ = 0;
      physicalMemoryFree_ = 0;
      processesQuelueLength_ = 0;
      pageFileUsage_ = 0;
      diskTransfers_ = 0;
      contextSwitches_ = 0;
      tcpConnections_ = 0;
      load_ = 0;
      isWindows_ = false;
    }
    /**
     * Cached result of the required-field check: -1 not yet computed, 0 failed, 1 passed.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // Checks the required fields in field order and caches the first failure. A record missing
      // only cpuusage is still rejected. The nested CPUUsage itself is not checked, because it has
      // no required fields.
      if (!hasSessionId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDt()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasServer()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasCpuusage()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before writing; the return value is not used.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt64(5, sessionId_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(6, dt_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Writes the UTF-8 bytes as a length-delimited field, going through getServerBytes so that
        // a String value is encoded once and cached.
        output.writeBytes(7, getServerBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        // Writes the tag, the nested message's size as a length prefix, and then its bytes.
        output.writeMessage(8, cpuusage_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt32(9, processes_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeInt32(10, swapmemoryusage_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeInt32(11, physicalMemoryFree_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeInt32(12, processesQuelueLength_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeInt32(13, pageFileUsage_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeInt32(14, diskTransfers_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeInt32(15, contextSwitches_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeInt32(16, tcpConnections_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeInt32(17, load_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeBool(18, isWindows_);
      }
      // Unknown fields kept from parsing follow all known fields.
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // computeInt64Size counts the tag plus the varint. For example, sessionId = 300 takes 1 tag
      // byte + 2 varint bytes = 3.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(5, sessionId_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(6, dt_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // A string costs its tag, a varint length and the bytes. For example, a 10-character ASCII
        // server gives 1 + 1 + 10 = 12.
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(7, getServerBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        // The nested message costs its tag, a length prefix and its own size. An empty but present
        // CPUUsage still costs 2 bytes: tag 66 and length 0.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(8, cpuusage_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(9, processes_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(10, swapmemoryusage_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(11, physicalMemoryFree_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(12, processesQuelueLength_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(13, pageFileUsage_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(14, diskTransfers_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(15, contextSwitches_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        // Fields 16 and above need a two-byte tag, so tcpConnections = 1 costs 3 bytes, one more
        // than processes = 1.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(16, tcpConnections_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(17, load_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        // Always 3 bytes here: a two-byte tag for field 18 plus one value byte.
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(18, isWindows_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Unlike CPUUsage, these throw InvalidProtocolBufferException when sessionId, dt, server or
      // cpuusage is missing, because the library checks isInitialized after PARSER returns.
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Length-prefixed variant for reading records one after another from a single stream.
      return PARSER.parseDelimitedFrom(input);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData prototype) {
      // Copies only the fields present in the prototype. The nested cpuusage is merged through
      // mergeCpuusage rather than replaced.
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Holds cpuusage either directly in cpuusage_ or, once a field builder exists, inside
     * cpuusageBuilder_. Only one of the two is in use at a time, and every cpuusage accessor
     * branches on whether cpuusageBuilder_ is null.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_OSHistoryData_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_OSHistoryData_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.class, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder.class);
      }
      
      // Construct using com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // When the library's alwaysUseFieldBuilders flag is on, switches cpuusage to the
        // field-builder form right away instead of on first use of getCpuusageBuilder.
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getCpuusageFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets all fourteen fields and clears their presence bits. The nested CPUUsage is reset in
       * whichever form it is held: cpuusage_ goes back to the default instance, or
       * cpuusageBuilder_ is cleared in place.
       */
      public Builder clear() {
        super.clear();
        sessionId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        dt_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        server_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        if (cpuusageBuilder_ == null) {
          cpuusage_ = com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.getDefaultInstance();
        } else {
          cpuusageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        processes_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        swapmemoryusage_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        physicalMemoryFree_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        processesQuelueLength_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        pageFileUsage_ = 0;
        bitField0_ = (bitField0_ & ~0x00000100);
        diskTransfers_ = 0;
        bitField0_ = (bitField0_ & ~0x00000200);
        contextSwitches_ = 0;
        bitField0_ = (bitField0_ & ~0x00000400);
        tcpConnections_ = 0;
        bitField0_ = (bitField0_ & ~0x00000800);
        load_ = 0;
        bitField0_ = (bitField0_ & ~0x00001000);
        isWindows_ = false;
        bitField0_ = (bitField0_ & ~0x00002000);
        return this;
      }
      
      public Builder clone() {
        // Snapshot through buildPartial, so cloning a builder that is missing required fields does
        // not throw.
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.getDescriptor();
      }
      
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData getDefaultInstanceForType() {
        return com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.getDefaultInstance();
      }
      
      /**
       * Throws the library's uninitialized-message exception when any of sessionId, dt, server or
       * cpuusage was not set; buildPartial returns the incomplete record instead.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData build() {
        com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies the values and presence bits field by field. server_ is handed over as is, whether
       * String or ByteString, and the built record may later replace it with the converted form.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData buildPartial() {
        com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData result = new com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.sessionId_ = sessionId_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.dt_ = dt_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.server_ = server_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        // With a field builder in use, the nested message is built from it. CPUUsage has no
        // required fields, so that build has nothing to reject.
        if (cpuusageBuilder_ == null) {
          result.cpuusage_ = cpuusage_;
        } else {
          result.cpuusage_ = cpuusageBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.processes_ = processes_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.swapmemoryusage_ = swapmemoryusage_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.physicalMemoryFree_ = physicalMemoryFree_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.processesQuelueLength_ = processesQuelueLength_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.pageFileUsage_ = pageFileUsage_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.diskTransfers_ = diskTransfers_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.contextSwitches_ = contextSwitches_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.tcpConnections_ = tcpConnections_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.load_ = load_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.isWindows_ = isWindows_;
        // Only the presence bits the builder had set are passed on, so the built record's hasX
        // answers match the builder's.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        // Typed path for an OSHistoryData; any other Message uses the library's descriptor-based
        // merge.
        if (other instanceof com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData) {
          return mergeFrom((com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData other) {
        // Present fields in other overwrite this builder's values, except cpuusage, which is
        // merged field by field through mergeCpuusage. The shared default instance has nothing set
        // and is skipped at once.
        if (other == com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.getDefaultInstance()) return this;
        if (other.hasSessionId()) {
          setSessionId(other.getSessionId());
        }
        if (other.hasDt()) {
          setDt(other.getDt());
        }
        if (other.hasServer()) {
          // Copies server_ directly, keeping whichever of String or ByteString other holds,
          // instead of going through the String-only setServer.
          bitField0_ |= 0x00000004;
          server_ = other.server_;
          onChanged();
        }
        if (other.hasCpuusage()) {
          mergeCpuusage(other.getCpuusage());
        }
        if (other.hasProcesses()) {
          setProcesses(other.getProcesses());
        }
        if (other.hasSwapmemoryusage()) {
          setSwapmemoryusage(other.getSwapmemoryusage());
        }
        if (other.hasPhysicalMemoryFree()) {
          setPhysicalMemoryFree(other.getPhysicalMemoryFree());
        }
        if (other.hasProcessesQuelueLength()) {
          setProcessesQuelueLength(other.getProcessesQuelueLength());
        }
        if (other.hasPageFileUsage()) {
          setPageFileUsage(other.getPageFileUsage());
        }
        if (other.hasDiskTransfers()) {
          setDiskTransfers(other.getDiskTransfers());
        }
        if (other.hasContextSwitches()) {
          setContextSwitches(other.getContextSwitches());
        }
        if (other.hasTcpConnections()) {
          setTcpConnections(other.getTcpConnections());
        }
        if (other.hasLoad()) {
          setLoad(other.getLoad());
        }
        if (other.hasIsWindows()) {
          setIsWindows(other.getIsWindows());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Same required-field check as the message, but evaluated on every call without caching,
       * since the builder's state can change between calls.
       */
      public final boolean isInitialized() {
        if (!hasSessionId()) {
          
          return false;
        }
        if (!hasDt()) {
          
          return false;
        }
        if (!hasServer()) {
          
          return false;
        }
        if (!hasCpuusage()) {
          
          return false;
        }
        return true;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData parsedMessage = null;
        try {
          // Parses a whole record with the partial parser, so missing required fields do not stop
          // the merge.
          parsedMessage = com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Fields read before a parse error are still merged by the finally block before the
          // exception propagates.
          parsedMessage = (com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      
      /**
       * Builder-side presence bits, with the same layout as the message's bitField0_.
       */
      private int bitField0_;
      
      // required int64 sessionId = 5;
      private long sessionId_ ;
      public boolean hasSessionId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getSessionId() {
        return sessionId_;
      }
      /**
       * Sets the value and marks it present; a value of 0 still counts as set for the required
       * check.
       */
      public Builder setSessionId(long value) {
        bitField0_ |= 0x00000001;
        sessionId_ = value;
        onChanged();
        return this;
      }
      public Builder clearSessionId() {
        bitField0_ = (bitField0_ & ~0x00000001);
        sessionId_ = 0L;
        onChanged();
        return this;
      }
      
      // required int64 dt = 6;
      private long dt_ ;
      public boolean hasDt() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getDt() {
        return dt_;
      }
      public Builder setDt(long value) {
        bitField0_ |= 0x00000002;
        dt_ = value;
        onChanged();
        return this;
      }
      public Builder clearDt() {
        bitField0_ = (bitField0_ & ~0x00000002);
        dt_ = 0L;
        onChanged();
        return this;
      }
      
      // required string server = 7;
      private java.lang.Object server_ = "";
      public boolean hasServer() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * Decodes stored bytes and caches the resulting String on every such call, without the UTF-8
       * validity check that the built message's getServer makes.
       */
      public String getServer() {
        java.lang.Object ref = server_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          server_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Caches the UTF-8 encoding, so a following buildPartial hands the ByteString form to the
       * message.
       */
      public com.google.protobuf.ByteString getServerBytes() {
        java.lang.Object ref = server_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8((String) ref);
          server_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * Rejects null with NullPointerException. The presence bit is set only after the check, so a
       * failed call leaves the builder unchanged.
       */
      public Builder setServer(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        server_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default instance's value, the empty string from initFields, and clears the
       * bit, so the record fails the required check again.
       */
      public Builder clearServer() {
        bitField0_ = (bitField0_ & ~0x00000004);
        server_ = getDefaultInstance().getServer();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes without validating UTF-8; getServer decodes them later.
       */
      public Builder setServerBytes(com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        server_ = value;
        onChanged();
        return this;
      }
      
      // required .com.telmezo.aop.proto.CPUUsage cpuusage = 8;
      private com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage cpuusage_ = com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.getDefaultInstance();
      /**
       * Null until getCpuusageFieldBuilder creates it. From then on it holds the nested value, and
       * cpuusage_ is null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage, com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.Builder, com.telmezo.aop.proto.OSHistoryDataProto.CPUUsageOrBuilder> cpuusageBuilder_;
      public boolean hasCpuusage() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * Reads from whichever storage is in use, so callers see the same value before and after the
       * switch to a field builder.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage getCpuusage() {
        if (cpuusageBuilder_ == null) {
          return cpuusage_;
        } else {
          return cpuusageBuilder_.getMessage();
        }
      }
      /**
       * Replaces the nested message outright rather than merging. In the direct path, null is
       * rejected with NullPointerException. The presence bit is set in both paths.
       */
      public Builder setCpuusage(com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage value) {
        if (cpuusageBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          cpuusage_ = value;
          onChanged();
        } else {
          cpuusageBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * Builds the given builder immediately, so later changes to builderForValue do not reach
       * this field.
       */
      public Builder setCpuusage(
          com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.Builder builderForValue) {
        if (cpuusageBuilder_ == null) {
          cpuusage_ = builderForValue.build();
          onChanged();
        } else {
          cpuusageBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * Merges field by field only when cpuusage is already present and not the shared default;
       * otherwise the value is taken as is. For example, a present {user=1} merged with {max=9}
       * gives {user=1, max=9}, while an absent field simply becomes {max=9}.
       */
      public Builder mergeCpuusage(com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage value) {
        if (cpuusageBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008) &&
              cpuusage_ != com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.getDefaultInstance()) {
            cpuusage_ =
              com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.newBuilder(cpuusage_).mergeFrom(value).buildPartial();
          } else {
            cpuusage_ = value;
          }
          onChanged();
        } else {
          cpuusageBuilder_.mergeFrom(value);
        }
        // Marks cpuusage present after any merge, so merging even an empty CPUUsage satisfies the
        // required check.
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * Resets the nested value in whichever storage is in use and clears bit 0x8, so build fails
       * again until cpuusage is set.
       */
      public Builder clearCpuusage() {
        if (cpuusageBuilder_ == null) {
          cpuusage_ = com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.getDefaultInstance();
          onChanged();
        } else {
          cpuusageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      /**
       * Marks cpuusage present before returning a live nested builder. Asking for it alone makes
       * hasCpuusage true even if nothing is then set, and the record then passes the required
       * check with an empty CPUUsage.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.Builder getCpuusageBuilder() {
        bitField0_ |= 0x00000008;
        onChanged();
        return getCpuusageFieldBuilder().getBuilder();
      }
      /**
       * Returns a view of the nested builder's current state when one exists, so reads see edits
       * not yet built.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.CPUUsageOrBuilder getCpuusageOrBuilder() {
        if (cpuusageBuilder_ != null) {
          return cpuusageBuilder_.getMessageOrBuilder();
        } else {
          return cpuusage_;
        }
      }
      /**
       * Moves the current cpuusage_ into a new SingleFieldBuilder tied to this builder as its
       * parent, then nulls cpuusage_. That is why every other cpuusage accessor checks
       * cpuusageBuilder_ first.
       */
      private com.google.protobuf.SingleFieldBuilder<
          com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage, com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.Builder, com.telmezo.aop.proto.OSHistoryDataProto.CPUUsageOrBuilder> 
          getCpuusageFieldBuilder() {
        if (cpuusageBuilder_ == null) {
          cpuusageBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage, com.telmezo.aop.proto.OSHistoryDataProto.CPUUsage.Builder, com.telmezo.aop.proto.OSHistoryDataProto.CPUUsageOrBuilder>(
                  cpuusage_,
                  getParentForChildren(),
                  isClean());
          cpuusage_ = null;
        }
        return cpuusageBuilder_;
      }
      
      // optional int32 processes = 9;
      private int processes_ ;
      public boolean hasProcesses() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getProcesses() {
        return processes_;
      }
      /**
       * Like every int32 setter here, this accepts any value, including negatives, which cost 10
       * value bytes on the wire.
       */
      public Builder setProcesses(int value) {
        bitField0_ |= 0x00000010;
        processes_ = value;
        onChanged();
        return this;
      }
      public Builder clearProcesses() {
        bitField0_ = (bitField0_ & ~0x00000010);
        processes_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 swapmemoryusage = 10;
      private int swapmemoryusage_ ;
      public boolean hasSwapmemoryusage() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public int getSwapmemoryusage() {
        return swapmemoryusage_;
      }
      public Builder setSwapmemoryusage(int value) {
        bitField0_ |= 0x00000020;
        swapmemoryusage_ = value;
        onChanged();
        return this;
      }
      public Builder clearSwapmemoryusage() {
        bitField0_ = (bitField0_ & ~0x00000020);
        swapmemoryusage_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 physicalMemoryFree = 11;
      private int physicalMemoryFree_ ;
      public boolean hasPhysicalMemoryFree() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public int getPhysicalMemoryFree() {
        return physicalMemoryFree_;
      }
      /**
       * Same pattern as setProcesses, with presence bit 0x40.
       */
      public Builder setPhysicalMemoryFree(int value) {
        bitField0_ |= 0x00000040;
        physicalMemoryFree_ = value;
        onChanged();
        return this;
      }
      public Builder clearPhysicalMemoryFree() {
        bitField0_ = (bitField0_ & ~0x00000040);
        physicalMemoryFree_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 processesQuelueLength = 12;
      private int processesQuelueLength_ ;
      public boolean hasProcessesQuelueLength() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public int getProcessesQuelueLength() {
        return processesQuelueLength_;
      }
      /**
       * Bit 0x80. The accessor names keep the spelling of the schema field, so reflective access
       * through the accessor table matches them.
       */
      public Builder setProcessesQuelueLength(int value) {
        bitField0_ |= 0x00000080;
        processesQuelueLength_ = value;
        onChanged();
        return this;
      }
      public Builder clearProcessesQuelueLength() {
        bitField0_ = (bitField0_ & ~0x00000080);
        processesQuelueLength_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 pageFileUsage = 13;
      private int pageFileUsage_ ;
      public boolean hasPageFileUsage() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public int getPageFileUsage() {
        return pageFileUsage_;
      }
      public Builder setPageFileUsage(int value) {
        bitField0_ |= 0x00000100;
        pageFileUsage_ = value;
        onChanged();
        return this;
      }
      public Builder clearPageFileUsage() {
        bitField0_ = (bitField0_ & ~0x00000100);
        pageFileUsage_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 diskTransfers = 14;
      private int diskTransfers_ ;
      public boolean hasDiskTransfers() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public int getDiskTransfers() {
        return diskTransfers_;
      }
      public Builder setDiskTransfers(int value) {
        bitField0_ |= 0x00000200;
        diskTransfers_ = value;
        onChanged();
        return this;
      }
      public Builder clearDiskTransfers() {
        bitField0_ = (bitField0_ & ~0x00000200);
        diskTransfers_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 contextSwitches = 15;
      private int contextSwitches_ ;
      public boolean hasContextSwitches() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public int getContextSwitches() {
        return contextSwitches_;
      }
      public Builder setContextSwitches(int value) {
        bitField0_ |= 0x00000400;
        contextSwitches_ = value;
        onChanged();
        return this;
      }
      public Builder clearContextSwitches() {
        bitField0_ = (bitField0_ & ~0x00000400);
        contextSwitches_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 tcpConnections = 16;
      private int tcpConnections_ ;
      public boolean hasTcpConnections() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      public int getTcpConnections() {
        return tcpConnections_;
      }
      /**
       * Bit 0x800. This field sits at field 16, so it is the first to cost a two-byte tag on the
       * wire.
       */
      public Builder setTcpConnections(int value) {
        bitField0_ |= 0x00000800;
        tcpConnections_ = value;
        onChanged();
        return this;
      }
      public Builder clearTcpConnections() {
        bitField0_ = (bitField0_ & ~0x00000800);
        tcpConnections_ = 0;
        onChanged();
        return this;
      }
      
      // optional int32 load = 17;
      private int load_ ;
      public boolean hasLoad() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      public int getLoad() {
        return load_;
      }
      /**
       * Bit 0x1000, field load at field 17.
       */
      public Builder setLoad(int value) {
        bitField0_ |= 0x00001000;
        load_ = value;
        onChanged();
        return this;
      }
      public Builder clearLoad() {
        bitField0_ = (bitField0_ & ~0x00001000);
        load_ = 0;
        onChanged();
        return this;
      }
      
      // optional bool isWindows = 18;
      private boolean isWindows_ ;
      public boolean hasIsWindows() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      public boolean getIsWindows() {
        return isWindows_;
      }
      /**
       * setIsWindows(false) still marks the field present, so false is written and hasIsWindows
       * returns true, unlike after clearIsWindows.
       */
      public Builder setIsWindows(boolean value) {
        bitField0_ |= 0x00002000;
        isWindows_ = value;
        onChanged();
        return this;
      }
      public Builder clearIsWindows() {
        bitField0_ = (bitField0_ & ~0x00002000);
        isWindows_ = false;
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:com.telmezo.aop.proto.OSHistoryData)
    }
    
    static {
      // Default instance with nothing present; it fails isInitialized because the required fields
      // are missing.
      defaultInstance = new OSHistoryData(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.telmezo.aop.proto.OSHistoryData)
  }
  
  /**
   * Read view of the repeated field, offered as a list of built messages, as a list of read views,
   * by index, or as a count.
   */
  public interface OSHistoryDataListOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // repeated .com.telmezo.aop.proto.OSHistoryData oSHistoryDatas = 19;
    java.util.List<com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData> 
        getOSHistoryDatasList();
    com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData getOSHistoryDatas(int index);
    int getOSHistoryDatasCount();
    java.util.List<? extends com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder> 
        getOSHistoryDatasOrBuilderList();
    com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder getOSHistoryDatasOrBuilder(
        int index);
  }
  /**
   * Immutable wrapper around a repeated list of OSHistoryData under field 19. There are no
   * presence bits, and an empty list means no entries were set or parsed.
   */
  public static final class OSHistoryDataList extends
      com.google.protobuf.GeneratedMessage
      implements OSHistoryDataListOrBuilder {
    // Use OSHistoryDataList.newBuilder() to construct.
    private OSHistoryDataList(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Keeps the builder's unknown fields; buildPartial then sets the list.
      this.unknownFields = builder.getUnknownFields();
    }
    private OSHistoryDataList(boolean noInit) {
      this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }
    
    private static final OSHistoryDataList defaultInstance;
    public static OSHistoryDataList getDefaultInstance() {
      return defaultInstance;
    }
    
    public OSHistoryDataList getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    // Reads the fields straight from the stream; used by PARSER.
    private OSHistoryDataList(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Starts with the shared empty list, so a stream without field 19 gives a list of size 0
      // rather than null.
      initFields();
      // Bit 0x1 records whether this parse has already replaced the shared empty list with its own
      // ArrayList.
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
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 154 = 19 << 3 | 2. Each occurrence appends one element, so elements keep their
            // wire order. The ArrayList is created only on the first element, so a stream with
            // none keeps the shared empty list.
            case 154: {
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                oSHistoryDatas_ = new java.util.ArrayList<com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData>();
                mutable_bitField0_ |= 0x00000001;
              }
              // Uses the element type's partial parser, so an element missing required fields is
              // accepted here and is caught only by this list's isInitialized.
              oSHistoryDatas_.add(input.readMessage(com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Wraps the list as unmodifiable in the finally block, so even an unfinished message
        // attached to an exception cannot be changed through getOSHistoryDatasList.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          oSHistoryDatas_ = java.util.Collections.unmodifiableList(oSHistoryDatas_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_OSHistoryDataList_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_OSHistoryDataList_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList.class, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList.Builder.class);
    }
    
    public static com.google.protobuf.Parser<OSHistoryDataList> PARSER =
        new com.google.protobuf.AbstractParser<OSHistoryDataList>() {
      public OSHistoryDataList parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new OSHistoryDataList(input, extensionRegistry);
      }
    };
    
    public com.google.protobuf.Parser<OSHistoryDataList> getParserForType() {
      return PARSER;
    }
    
    // repeated .com.telmezo.aop.proto.OSHistoryData oSHistoryDatas = 19;
    public static final int OSHISTORYDATAS_FIELD_NUMBER = 19;
    private java.util.List<com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData> oSHistoryDatas_;
    public java.util.List<com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData> getOSHistoryDatasList() {
      // Returns the stored list itself: a parsed list is already unmodifiable, and a list from a
      // builder is wrapped unmodifiable by buildPartial.
      return oSHistoryDatas_;
    }
    public java.util.List<? extends com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder> 
        getOSHistoryDatasOrBuilderList() {
      return oSHistoryDatas_;
    }
    public int getOSHistoryDatasCount() {
      return oSHistoryDatas_.size();
    }
    public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData getOSHistoryDatas(int index) {
      return oSHistoryDatas_.get(index);
    }
    public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder getOSHistoryDatasOrBuilder(
        int index) {
      return oSHistoryDatas_.get(index);
    }
    
    private void initFields() {
      oSHistoryDatas_ = java.util.Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Passes only if every element passes its own required-field check, so one element missing dt
     * fails the whole list. An empty list passes. The answer is cached.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      for (int i = 0; i < getOSHistoryDatasCount(); i++) {
        if (!getOSHistoryDatas(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // Each element is written as its own field-19 entry, length-prefixed, in list order.
      for (int i = 0; i < oSHistoryDatas_.size(); i++) {
        output.writeMessage(19, oSHistoryDatas_.get(i));
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Each element adds a two-byte tag (154 needs two varint bytes), a length prefix and its own
      // size. For example, an element of 40 bytes costs 2 + 1 + 40 = 43.
      for (int i = 0; i < oSHistoryDatas_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(19, oSHistoryDatas_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Throws when any element lacks a required field, because the library checks isInitialized,
      // which recurses into every element.
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Length-prefixed variant for reading several lists from one stream.
      return PARSER.parseDelimitedFrom(input);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList prototype) {
      // Appends the prototype's elements to an empty builder and copies its unknown fields.
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Keeps the list in one of two forms: a plain list in oSHistoryDatas_, or a
     * RepeatedFieldBuilder in oSHistoryDatasBuilder_ once element builders are requested. Every
     * accessor branches on which form is in use.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataListOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_OSHistoryDataList_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return OSHistoryDataProto.internal_static_com_telmezo_aop_proto_OSHistoryDataList_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList.class, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList.Builder.class);
      }
      
      // Construct using com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          // When alwaysUseFieldBuilders is on, switches to the field-builder form from the start.
          getOSHistoryDatasFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * In the plain form, returns to the shared empty list and clears the ownership bit, so the
       * next edit makes a fresh copy. In the field-builder form, clears it in place.
       */
      public Builder clear() {
        super.clear();
        if (oSHistoryDatasBuilder_ == null) {
          oSHistoryDatas_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          oSHistoryDatasBuilder_.clear();
        }
        return this;
      }
      
      public Builder clone() {
        // Snapshot through buildPartial, so elements missing required fields do not make clone
        // throw.
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList.getDescriptor();
      }
      
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList getDefaultInstanceForType() {
        return com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList.getDefaultInstance();
      }
      
      /**
       * Rejects the list when any element fails its required check, naming what is missing through
       * the library exception.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList build() {
        com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Hands its list to the message after wrapping it unmodifiable and clearing bit 0x1. The
       * next edit goes through ensureOSHistoryDatasIsMutable and copies first, so later builder
       * calls do not alter the built message's list through this field.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList buildPartial() {
        com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList result = new com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList(this);
        int from_bitField0_ = bitField0_;
        if (oSHistoryDatasBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            oSHistoryDatas_ = java.util.Collections.unmodifiableList(oSHistoryDatas_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.oSHistoryDatas_ = oSHistoryDatas_;
        } else {
          // In the field-builder form, the library builds each element and returns the resulting
          // list.
          result.oSHistoryDatas_ = oSHistoryDatasBuilder_.build();
        }
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        // Typed path for an OSHistoryDataList; other Message types use the library's
        // descriptor-based merge.
        if (other instanceof com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList) {
          return mergeFrom((com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      public Builder mergeFrom(com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList other) {
        // Appends other's elements after this builder's own. When this builder's list is empty, it
        // takes other's list object itself with the ownership bit cleared, avoiding a copy until
        // the next edit. Merging [a] into [] and then [b] gives [a, b], with the second step
        // copying first.
        if (other == com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList.getDefaultInstance()) return this;
        if (oSHistoryDatasBuilder_ == null) {
          if (!other.oSHistoryDatas_.isEmpty()) {
            if (oSHistoryDatas_.isEmpty()) {
              oSHistoryDatas_ = other.oSHistoryDatas_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureOSHistoryDatasIsMutable();
              oSHistoryDatas_.addAll(other.oSHistoryDatas_);
            }
            onChanged();
          }
        } else {
          // In the field-builder form, an empty field builder is discarded and other's list
          // adopted directly. A new field builder is created again only when
          // alwaysUseFieldBuilders is set; otherwise the plain form takes over.
          if (!other.oSHistoryDatas_.isEmpty()) {
            if (oSHistoryDatasBuilder_.isEmpty()) {
              oSHistoryDatasBuilder_.dispose();
              oSHistoryDatasBuilder_ = null;
              oSHistoryDatas_ = other.oSHistoryDatas_;
              bitField0_ = (bitField0_ & ~0x00000001);
              oSHistoryDatasBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getOSHistoryDatasFieldBuilder() : null;
            } else {
              oSHistoryDatasBuilder_.addAllMessages(other.oSHistoryDatas_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Recomputed on every call without caching, since elements can be added or changed between
       * calls.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getOSHistoryDatasCount(); i++) {
          if (!getOSHistoryDatas(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList parsedMessage = null;
        try {
          // Parses the whole list with the partial parser, then merges, appending the parsed
          // elements to the existing ones.
          parsedMessage = com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // On a parse error, the elements read before the failure are still appended by the
          // finally block before the exception propagates.
          parsedMessage = (com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataList) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      
      /**
       * Only bit 0x1 is used: it is set while oSHistoryDatas_ is an ArrayList this builder owns.
       */
      private int bitField0_;
      
      // repeated .com.telmezo.aop.proto.OSHistoryData oSHistoryDatas = 19;
      private java.util.List<com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData> oSHistoryDatas_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write guard. Bit 0x1 set means oSHistoryDatas_ is an ArrayList this builder owns.
       * Otherwise the list may be the shared empty list, a list adopted from another message, or
       * one already handed to a built message, so it is copied before any change.
       */
      private void ensureOSHistoryDatasIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          oSHistoryDatas_ = new java.util.ArrayList<com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData>(oSHistoryDatas_);
          bitField0_ |= 0x00000001;
         }
      }
      
      /**
       * Null until getOSHistoryDatasFieldBuilder creates it; from then on it holds the elements,
       * and oSHistoryDatas_ is null.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder> oSHistoryDatasBuilder_;
      
      public java.util.List<com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData> getOSHistoryDatasList() {
        if (oSHistoryDatasBuilder_ == null) {
          // Returns a read-only view in the plain form, so callers must use the add, set and
          // remove methods to change the list.
          return java.util.Collections.unmodifiableList(oSHistoryDatas_);
        } else {
          return oSHistoryDatasBuilder_.getMessageList();
        }
      }
      public int getOSHistoryDatasCount() {
        if (oSHistoryDatasBuilder_ == null) {
          return oSHistoryDatas_.size();
        } else {
          return oSHistoryDatasBuilder_.getCount();
        }
      }
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData getOSHistoryDatas(int index) {
        if (oSHistoryDatasBuilder_ == null) {
          return oSHistoryDatas_.get(index);
        } else {
          return oSHistoryDatasBuilder_.getMessage(index);
        }
      }
      /**
       * In the plain form, index must be in 0 to count - 1, or ArrayList.set throws
       * IndexOutOfBoundsException. Null is rejected before the list is copied.
       */
      public Builder setOSHistoryDatas(
          int index, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData value) {
        if (oSHistoryDatasBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOSHistoryDatasIsMutable();
          oSHistoryDatas_.set(index, value);
          onChanged();
        } else {
          oSHistoryDatasBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * Builds builderForValue at once. That build throws if the element lacks any required field,
       * because OSHistoryData.build checks them.
       */
      public Builder setOSHistoryDatas(
          int index, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder builderForValue) {
        if (oSHistoryDatasBuilder_ == null) {
          ensureOSHistoryDatasIsMutable();
          oSHistoryDatas_.set(index, builderForValue.build());
          onChanged();
        } else {
          oSHistoryDatasBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends to the end after rejecting null. In the plain form, the first add after a build or
       * an adoption copies the list first.
       */
      public Builder addOSHistoryDatas(com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData value) {
        if (oSHistoryDatasBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOSHistoryDatasIsMutable();
          oSHistoryDatas_.add(value);
          onChanged();
        } else {
          oSHistoryDatasBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts at index, which may range from 0 to count inclusive. Later elements shift up by
       * one.
       */
      public Builder addOSHistoryDatas(
          int index, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData value) {
        if (oSHistoryDatasBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureOSHistoryDatasIsMutable();
          oSHistoryDatas_.add(index, value);
          onChanged();
        } else {
          oSHistoryDatasBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * Builds the element immediately, so a builder missing sessionId, dt, server or cpuusage
       * makes this call throw.
       */
      public Builder addOSHistoryDatas(
          com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder builderForValue) {
        if (oSHistoryDatasBuilder_ == null) {
          ensureOSHistoryDatasIsMutable();
          oSHistoryDatas_.add(builderForValue.build());
          onChanged();
        } else {
          oSHistoryDatasBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addOSHistoryDatas(
          int index, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder builderForValue) {
        if (oSHistoryDatasBuilder_ == null) {
          ensureOSHistoryDatasIsMutable();
          oSHistoryDatas_.add(index, builderForValue.build());
          onChanged();
        } else {
          oSHistoryDatasBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Copies values into the owned list through the library's addAll helper, after making sure
       * the list is owned.
       */
      public Builder addAllOSHistoryDatas(
          java.lang.Iterable<? extends com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData> values) {
        if (oSHistoryDatasBuilder_ == null) {
          ensureOSHistoryDatasIsMutable();
          super.addAll(values, oSHistoryDatas_);
          onChanged();
        } else {
          oSHistoryDatasBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * Replaces the plain list with the shared empty list instead of clearing it in place, since
       * the current list may also be held by a built message.
       */
      public Builder clearOSHistoryDatas() {
        if (oSHistoryDatasBuilder_ == null) {
          oSHistoryDatas_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          oSHistoryDatasBuilder_.clear();
        }
        return this;
      }
      /**
       * Copies first if needed, then removes the element at index, shifting later elements down by
       * one.
       */
      public Builder removeOSHistoryDatas(int index) {
        if (oSHistoryDatasBuilder_ == null) {
          ensureOSHistoryDatasIsMutable();
          oSHistoryDatas_.remove(index);
          onChanged();
        } else {
          oSHistoryDatasBuilder_.remove(index);
        }
        return this;
      }
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder getOSHistoryDatasBuilder(
          int index) {
        // Switches the list to the field-builder form and returns a live builder for the element
        // at index. Edits through it appear in the next buildPartial.
        return getOSHistoryDatasFieldBuilder().getBuilder(index);
      }
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder getOSHistoryDatasOrBuilder(
          int index) {
        // Reads from the plain list or from the field builder, whichever is in use.
        if (oSHistoryDatasBuilder_ == null) {
          return oSHistoryDatas_.get(index);  } else {
          return oSHistoryDatasBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder> 
           getOSHistoryDatasOrBuilderList() {
        if (oSHistoryDatasBuilder_ != null) {
          return oSHistoryDatasBuilder_.getMessageOrBuilderList();
        } else {
          // Read-only view of the plain list; the field-builder form returns the library's view
          // instead.
          return java.util.Collections.unmodifiableList(oSHistoryDatas_);
        }
      }
      /**
       * Appends an element that starts from the default instance, so it lacks all required fields
       * until they are set on the returned builder. Calling build before then fails the required
       * check.
       */
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder addOSHistoryDatasBuilder() {
        return getOSHistoryDatasFieldBuilder().addBuilder(
            com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.getDefaultInstance());
      }
      public com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder addOSHistoryDatasBuilder(
          int index) {
        // Inserts a default element at index, which may range from 0 to count inclusive.
        return getOSHistoryDatasFieldBuilder().addBuilder(
            index, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.getDefaultInstance());
      }
      public java.util.List<com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder> 
           getOSHistoryDatasBuilderList() {
        // Switches to the field-builder form and returns one builder per element.
        return getOSHistoryDatasFieldBuilder().getBuilderList();
      }
      /**
       * Passes the current list, and whether this builder owns it, to a new RepeatedFieldBuilder
       * tied to this builder as its parent, then nulls oSHistoryDatas_.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder> 
          getOSHistoryDatasFieldBuilder() {
        if (oSHistoryDatasBuilder_ == null) {
          oSHistoryDatasBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryData.Builder, com.telmezo.aop.proto.OSHistoryDataProto.OSHistoryDataOrBuilder>(
                  oSHistoryDatas_,
                  ((bitField0_ & 0x00000001) == 0x00000001),
                  getParentForChildren(),
                  isClean());
          oSHistoryDatas_ = null;
        }
        return oSHistoryDatasBuilder_;
      }
      
      // @@protoc_insertion_point(builder_scope:com.telmezo.aop.proto.OSHistoryDataList)
    }
    
    static {
      // Default instance with an empty list; it passes isInitialized because there is no element
      // to check.
      defaultInstance = new OSHistoryDataList(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.telmezo.aop.proto.OSHistoryDataList)
  }
  
  /**
   * Set once by the assigner in the static block below; each message's getDescriptor and
   * internalGetFieldAccessorTable read it.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_com_telmezo_aop_proto_CPUUsage_descriptor;
  /**
   * Accessor table for CPUUsage reflection, also filled by the assigner.
   */
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_telmezo_aop_proto_CPUUsage_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_com_telmezo_aop_proto_OSHistoryData_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_telmezo_aop_proto_OSHistoryData_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_com_telmezo_aop_proto_OSHistoryDataList_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_telmezo_aop_proto_OSHistoryDataList_fieldAccessorTable;
  
  /**
   * Returns the file descriptor that the static block assigned through the assigner callback.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the schema, split across string literals. It is passed unchanged to
    // internalBuildGeneratedFileFrom below.
    String[] descriptorData = {
      "\n%com/telmezo/aop/proto/oshistory.proto" +
      "\022\025com.telmezo.aop.proto\"A\n\010CPUUsage\022\014\n\004" +
      "user\030\001 \001(\005\022\016\n\006system\030\002 \001(\005\022\n\n\002io\030\003 \001(\005\022" +
      "\013\n\003max\030\004 \001(\005\"\330\002\n\rOSHistoryData\022\021\n\tsessio" +
      "nId\030\005 \002(\003\022\n\n\002dt\030\006 \002(\003\022\016\n\006server\030\007 \002(\t\0221\n" +
      "\010cpuusage\030\010 \002(\0132\037.com.telmezo.aop.proto" +
      ".CPUUsage\022\021\n\tprocesses\030\t \001(\005\022\027\n\017swapmem" +
      "oryusage\030\n \001(\005\022\032\n\022physicalMemoryFree\030\013 " +
      "\001(\005\022\035\n\025processesQuelueLength\030\014 \001(\005\022\025\n\rpa" +
      "geFileUsage\030\r \001(\005\022\025\n\rdiskTransfers\030\016 \001(\005" +
      "\022\027\n\017contextSwitches\030\017 \001(\005\022\026\n\016tcpConnecti" +
      "ons\030\020 \001(\005\022\014\n\004load\030\021 \001(\005\022\021\n\tisWindows\030\022 \001",
      "(\010\"Q\n\021OSHistoryDataList\022<\n\016oSHistoryData" +
      "s\030\023 \003(\0132$.com.telmezo.aop.proto.OSHisto" +
      "ryDataB\024B\022OSHistoryDataProto"
    };
    // The library calls this back once the file descriptor is built. It stores the root and
    // derives each message's descriptor and accessor table.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Message types are looked up by position, so these indexes must match the order of
          // message types in the descriptor data.
          internal_static_com_telmezo_aop_proto_CPUUsage_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The name list gives the accessor stem for each field, in field order; the library
          // forms the getX, setX and hasX method names from these stems for reflective access.
          internal_static_com_telmezo_aop_proto_CPUUsage_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_com_telmezo_aop_proto_CPUUsage_descriptor,
              new java.lang.String[] { "User", "System", "Io", "Max", });
          internal_static_com_telmezo_aop_proto_OSHistoryData_descriptor =
            getDescriptor().getMessageTypes().get(1);
          // Fourteen stems, in the same order as fields 5 to 18 of OSHistoryData.
          internal_static_com_telmezo_aop_proto_OSHistoryData_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_com_telmezo_aop_proto_OSHistoryData_descriptor,
              new java.lang.String[] { "SessionId", "Dt", "Server", "Cpuusage", "Processes", "Swapmemoryusage", "PhysicalMemoryFree", "ProcessesQuelueLength", "PageFileUsage", "DiskTransfers", "ContextSwitches", "TcpConnections", "Load", "IsWindows", });
          internal_static_com_telmezo_aop_proto_OSHistoryDataList_descriptor =
            getDescriptor().getMessageTypes().get(2);
          // A single stem for the repeated field, from which the list accessors such as
          // getOSHistoryDatasList are found.
          internal_static_com_telmezo_aop_proto_OSHistoryDataList_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_com_telmezo_aop_proto_OSHistoryDataList_descriptor,
              new java.lang.String[] { "OSHistoryDatas", });
          // Returning null tells the library there is no extension registry to apply.
          return null;
        }
      };
    // Passes no dependency descriptors, so the schema data can refer only to the types it declares
    // itself.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
  
  // @@protoc_insertion_point(outer_class_scope)
}
