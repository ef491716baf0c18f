/*
 * Defines two protocol buffer message types: AppServerHistoryData, a record of nine required
 * 64-bit integer fields, and AppServerHistoryDataList, which carries any number of those records
 * under field number 10. Each message is immutable once built; its Builder collects values and
 * records which fields were set in an int bit mask, and build() refuses to return a record until
 * every required field is present. Bytes become objects through each type's static PARSER, which
 * calls a private constructor that reads tags from a CodedInputStream and keeps unrecognised
 * fields in an UnknownFieldSet, so writeTo can emit them again. The static block at the end builds
 * the file descriptor and the field accessor tables that getDescriptor and
 * internalGetFieldAccessorTable hand to the protobuf runtime.
 */
package com.telmezo.aop.proto;

/**
 * Holder for both message types and the descriptor state they share; its private constructor means
 * no instance is ever made and only its static and nested members are used.
 */
public final class AppServerHistory {
  private AppServerHistory() {}
  /**
   * The body is empty, so calling this leaves the registry exactly as it was; it exists so callers
   * can treat this holder like any other message holder when setting up an ExtensionRegistry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view implemented by both the immutable message and its Builder, so code that only
   * reads values can take either one. For every field, the has-method reports whether a value was
   * actually set, and the getter returns 0 when it was not, so a caller must ask the has-method to
   * tell an absent field from a real zero.
   */
  public interface AppServerHistoryDataOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    // required int64 heap_free = 1;
    boolean hasHeapFree();
    long getHeapFree();

    // required int64 heap_used = 2;
    boolean hasHeapUsed();
    long getHeapUsed();

    // required int64 queue_size = 3;
    boolean hasQueueSize();
    long getQueueSize();

    // required int64 waiters_count = 4;
    boolean hasWaitersCount();
    long getWaitersCount();

    // required int64 throughput = 5;
    boolean hasThroughput();
    long getThroughput();

    // required int64 cpuuserpercent = 6;
    boolean hasCpuuserpercent();
    long getCpuuserpercent();

    // required int64 art = 7;
    boolean hasArt();
    long getArt();

    // required int64 errors_count = 8;
    boolean hasErrorsCount();
    long getErrorsCount();

    // required int64 dt = 9;
    boolean hasDt();
    long getDt();
  }
  /**
   * Immutable record of nine int64 values. Presence is kept in bitField0_ with field number n on
   * bit n-1: heap_free (field 1) uses 0x00000001, and dt (field 9) uses 0x00000100, which is 1
   * shifted left by 8. A value can be zero and still count as set, because presence is read only
   * from the bit, never from the value.
   */
  public static final class AppServerHistoryData extends
      com.google.protobuf.GeneratedMessage
      implements AppServerHistoryDataOrBuilder {
    // Use AppServerHistoryData.newBuilder() to construct.
    private AppServerHistoryData(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Used by Builder.buildPartial, which creates the instance and then copies values and
      // presence bits into it. The builder's unknown fields are carried over so they are written
      // again on output.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block that makes the default instance; the flag is ignored, and
     * field values stay at their Java defaults until initFields runs there.
     */
    private AppServerHistoryData(boolean noInit) {
      this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }

    /**
     * Shared empty instance in which every presence bit is clear. Builder.mergeFrom compares
     * against it by identity and returns at once when handed it.
     */
    private static final AppServerHistoryData defaultInstance;
    public static AppServerHistoryData getDefaultInstance() {
      return defaultInstance;
    }

    public AppServerHistoryData getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER. It loops over tags until readTag returns 0 at end of
     * input, or until parseUnknownField returns false on an end-group tag. A tag is the field
     * number shifted left by three, ORed with the wire type; int64 uses wire type 0 (varint), so
     * heap_free, field 1, arrives as tag 8 and dt, field 9, as tag 72.
     */
    private AppServerHistoryData(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Sets all nine values to 0 first, so any field missing from the input reads as 0 while its
      // presence bit stays clear.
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
            // Java matches a switch on values rather than on the order of its cases, so this
            // default branch catches every tag not listed below, including a known field number
            // sent with a different wire type. Such fields go into unknownFields instead of being
            // dropped.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // The presence bit is set before the value is stored. If the same field number appears
            // twice in the input, the later value overwrites the earlier, and the bit simply stays
            // set.
            case 8: {
              bitField0_ |= 0x00000001;
              heapFree_ = input.readInt64();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              heapUsed_ = input.readInt64();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              queueSize_ = input.readInt64();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              waitersCount_ = input.readInt64();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              throughput_ = input.readInt64();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              cpuuserpercent_ = input.readInt64();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              art_ = input.readInt64();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              errorsCount_ = input.readInt64();
              break;
            }
            case 72: {
              bitField0_ |= 0x00000100;
              dt_ = input.readInt64();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches this partly filled instance to the exception, so Builder.mergeFrom can recover
        // the fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Wraps any other I/O failure in InvalidProtocolBufferException, so the constructor only
        // ever throws that one checked type, always carrying the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partial message holds the unknown fields
        // read up to the point of the error.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return internal_static_com_telmezo_aop_proto_AppServerHistoryData_descriptor;
    }

    /**
     * Binds the shared accessor table to this class and its Builder on first use; later calls
     * return the table as it already is. The table's descriptor is set by the outer static block.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return internal_static_com_telmezo_aop_proto_AppServerHistoryData_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.class,
              com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder.class);
    }

    /**
     * Every static parseFrom and parseDelimitedFrom overload goes through this object.
     * parsePartialFrom checks no required fields; the public parse entry points inherited from
     * AbstractParser add that check and throw if any of the nine values is missing.
     */
    public static com.google.protobuf.Parser<AppServerHistoryData> PARSER =
        new com.google.protobuf.AbstractParser<AppServerHistoryData>() {
      public AppServerHistoryData parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new AppServerHistoryData(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public com.google.protobuf.Parser<AppServerHistoryData> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits for the nine fields; the parsing constructor and Builder.buildPartial are the
     * only code shown that writes it.
     */
    private int bitField0_;
    // required int64 heap_free = 1;
    public static final int HEAP_FREE_FIELD_NUMBER = 1;
    private long heapFree_;
    /**
     * Tests bit 0x00000001; the other has-methods below follow the same pattern, each with its own
     * bit from 0x00000002 up to 0x00000100.
     */
    public boolean hasHeapFree() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns the stored value even when it was never set, in which case it is the 0 left by
     * initFields.
     */
    public long getHeapFree() {
      return heapFree_;
    }

    // required int64 heap_used = 2;
    public static final int HEAP_USED_FIELD_NUMBER = 2;
    private long heapUsed_;
    public boolean hasHeapUsed() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getHeapUsed() {
      return heapUsed_;
    }

    // required int64 queue_size = 3;
    public static final int QUEUE_SIZE_FIELD_NUMBER = 3;
    private long queueSize_;
    public boolean hasQueueSize() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getQueueSize() {
      return queueSize_;
    }

    // required int64 waiters_count = 4;
    public static final int WAITERS_COUNT_FIELD_NUMBER = 4;
    private long waitersCount_;
    public boolean hasWaitersCount() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public long getWaitersCount() {
      return waitersCount_;
    }

    // required int64 throughput = 5;
    public static final int THROUGHPUT_FIELD_NUMBER = 5;
    private long throughput_;
    public boolean hasThroughput() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public long getThroughput() {
      return throughput_;
    }

    // required int64 cpuuserpercent = 6;
    public static final int CPUUSERPERCENT_FIELD_NUMBER = 6;
    private long cpuuserpercent_;
    public boolean hasCpuuserpercent() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public long getCpuuserpercent() {
      return cpuuserpercent_;
    }

    // required int64 art = 7;
    public static final int ART_FIELD_NUMBER = 7;
    private long art_;
    public boolean hasArt() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public long getArt() {
      return art_;
    }

    // required int64 errors_count = 8;
    public static final int ERRORS_COUNT_FIELD_NUMBER = 8;
    private long errorsCount_;
    public boolean hasErrorsCount() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public long getErrorsCount() {
      return errorsCount_;
    }

    // required int64 dt = 9;
    public static final int DT_FIELD_NUMBER = 9;
    private long dt_;
    public boolean hasDt() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public long getDt() {
      return dt_;
    }

    /**
     * Called before parsing and when the default instance is built; it resets values only, so the
     * presence bits are left as they are.
     */
    private void initFields() {
      heapFree_ = 0L;
      heapUsed_ = 0L;
      queueSize_ = 0L;
      waitersCount_ = 0L;
      throughput_ = 0L;
      cpuuserpercent_ = 0L;
      art_ = 0L;
      errorsCount_ = 0L;
      dt_ = 0L;
    }
    /**
     * Cached result of isInitialized: -1 means not yet computed, 0 means false and 1 means true.
     * Caching holds because a built message never changes.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Walks the required fields in field-number order and stops at the first one missing, caching
     * false. Only when all nine bits are set does it cache and return true.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasHeapFree()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasHeapUsed()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasQueueSize()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasWaitersCount()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasThroughput()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasCpuuserpercent()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasArt()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasErrorsCount()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDt()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * The size call's result is discarded; it only fills memoizedSerializedSize before writing
     * starts. Present fields are written in field-number order, each as a tag followed by a
     * varint, and the unknown fields are appended after them.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt64(1, heapFree_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, heapUsed_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt64(3, queueSize_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt64(4, waitersCount_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt64(5, throughput_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeInt64(6, cpuuserpercent_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeInt64(7, art_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeInt64(8, errorsCount_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeInt64(9, dt_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means the size has not been computed yet; since the message never changes, the first
     * computed value stays valid.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Adds, for each present field, the bytes for its tag plus its varint value, and then the size
     * of the unknown fields. Example: heap_free = 5 takes 1 tag byte and 1 value byte, so 2 bytes.
     * A negative int64 is sign-extended to ten varint bytes, so heap_free = -1 takes 11 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, heapFree_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, heapUsed_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(3, queueSize_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(4, waitersCount_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(5, throughput_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(6, cpuuserpercent_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(7, art_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(8, errorsCount_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(9, dt_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Defers to GeneratedMessage for what Java serialization writes in place of this object.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * The ByteString, byte array, InputStream and CodedInputStream overloads all delegate to
     * PARSER. The variants that take an ExtensionRegistryLite pass it on for extension lookups
     * during parsing.
     */
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix before the message bytes, so several messages written one after
     * another on a single stream can be read back one at a time.
     */
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts an empty builder in which every presence bit is clear.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies into a fresh builder only the fields whose presence bits are set in the prototype,
     * plus its unknown fields.
     */
    public static Builder newBuilder(com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Gives a builder seeded from this message; changing the builder never changes this instance.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builds a builder tied to a parent builder, so its changes are reported upward through
     * onChanged. This is how nested builders held by the list builder below are made.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of the message, with its own presence bit mask and its own copies of the
     * nine values. Setters mark fields present, clear-methods unmark them, and build copies
     * everything into a new immutable message.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return internal_static_com_telmezo_aop_proto_AppServerHistoryData_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return internal_static_com_telmezo_aop_proto_AppServerHistoryData_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.class,
                com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder.class);
      }

      // Construct using com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * For this type the flag check has an empty body, because the message holds no nested
       * message fields that would need field builders.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each value to 0 and clears its bit, so after this call the builder fails
       * isInitialized until all nine fields are set again.
       */
      public Builder clear() {
        super.clear();
        heapFree_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        heapUsed_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        queueSize_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        waitersCount_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        throughput_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        cpuuserpercent_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000020);
        art_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000040);
        errorsCount_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000080);
        dt_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }

      /**
       * Uses buildPartial rather than build, so cloning a builder with required fields still
       * missing does not throw.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.getDescriptor();
      }

      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData getDefaultInstanceForType() {
        return com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.getDefaultInstance();
      }

      /**
       * Throws an UninitializedMessageException naming the missing fields whenever any of the nine
       * presence bits is clear, so a returned message always has every field set.
       */
      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData build() {
        com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies presence bits one at a time into to_bitField0_ and copies every value
       * unconditionally; an unset value is just its 0 default. Example: with only heapFree and dt
       * set, from_bitField0_ is 0x101, so the result's mask is also 0x101.
       */
      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData buildPartial() {
        com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData result = new com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.heapFree_ = heapFree_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.heapUsed_ = heapUsed_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.queueSize_ = queueSize_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.waitersCount_ = waitersCount_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.throughput_ = throughput_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.cpuuserpercent_ = cpuuserpercent_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.art_ = art_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.errorsCount_ = errorsCount_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.dt_ = dt_;
        result.bitField0_ = to_bitField0_;
        // Notifies the runtime that a message has been built from this builder.
        onBuilt();
        return result;
      }

      /**
       * Takes a typed fast path when the argument is this message type; any other Message goes to
       * the superclass's descriptor-driven merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData) {
          return mergeFrom((com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Overwrites only the fields that are set in other and leaves the rest of the builder
       * untouched. Example: a builder holding heapFree 10 and queueSize 4, merged with a message
       * that has only heapFree 3 set, ends with heapFree 3 and queueSize 4. Unknown fields are
       * merged in as well.
       */
      public Builder mergeFrom(com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData other) {
        if (other == com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.getDefaultInstance()) return this;
        if (other.hasHeapFree()) {
          setHeapFree(other.getHeapFree());
        }
        if (other.hasHeapUsed()) {
          setHeapUsed(other.getHeapUsed());
        }
        if (other.hasQueueSize()) {
          setQueueSize(other.getQueueSize());
        }
        if (other.hasWaitersCount()) {
          setWaitersCount(other.getWaitersCount());
        }
        if (other.hasThroughput()) {
          setThroughput(other.getThroughput());
        }
        if (other.hasCpuuserpercent()) {
          setCpuuserpercent(other.getCpuuserpercent());
        }
        if (other.hasArt()) {
          setArt(other.getArt());
        }
        if (other.hasErrorsCount()) {
          setErrorsCount(other.getErrorsCount());
        }
        if (other.hasDt()) {
          setDt(other.getDt());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message's isInitialized but not cached, because a builder's values can
       * change between calls.
       */
      public final boolean isInitialized() {
        if (!hasHeapFree()) {


          return false;
        }
        if (!hasHeapUsed()) {


          return false;
        }
        if (!hasQueueSize()) {


          return false;
        }
        if (!hasWaitersCount()) {


          return false;
        }
        if (!hasThroughput()) {


          return false;
        }
        if (!hasCpuuserpercent()) {


          return false;
        }
        if (!hasArt()) {


          return false;
        }
        if (!hasErrorsCount()) {


          return false;
        }
        if (!hasDt()) {


          return false;
        }
        return true;
      }

      /**
       * Parses with parsePartialFrom, so required fields are not checked here. If parsing fails,
       * the partial message is pulled from the exception and merged in the finally block before
       * the exception propagates, so the builder keeps every field read before the error.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData parsedMessage = null;
        try {
          parsedMessage = com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData) e.getUnfinishedMessage();
          throw e;
        } finally {
          // Merge whatever was read, even if parsing failed part way
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Presence bits for the builder's copies of the values, using the same bit for each field as
       * the message.
       */
      private int bitField0_;

      // required int64 heap_free = 1;
      private long heapFree_ ;
      public boolean hasHeapFree() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getHeapFree() {
        return heapFree_;
      }
      /**
       * Sets the presence bit, stores the value and calls onChanged so a parent builder learns of
       * the change; it returns this so calls can be chained. The other setters below work the same
       * way with their own bits.
       */
      public Builder setHeapFree(long value) {
        bitField0_ |= 0x00000001;
        heapFree_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and resets the value to 0, so hasHeapFree turns false and build fails until
       * the field is set again. The other clear-methods mirror this.
       */
      public Builder clearHeapFree() {
        bitField0_ = (bitField0_ & ~0x00000001);
        heapFree_ = 0L;
        onChanged();
        return this;
      }

      // required int64 heap_used = 2;
      private long heapUsed_ ;
      public boolean hasHeapUsed() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getHeapUsed() {
        return heapUsed_;
      }
      public Builder setHeapUsed(long value) {
        bitField0_ |= 0x00000002;
        heapUsed_ = value;
        onChanged();
        return this;
      }
      public Builder clearHeapUsed() {
        bitField0_ = (bitField0_ & ~0x00000002);
        heapUsed_ = 0L;
        onChanged();
        return this;
      }

      // required int64 queue_size = 3;
      private long queueSize_ ;
      public boolean hasQueueSize() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getQueueSize() {
        return queueSize_;
      }
      public Builder setQueueSize(long value) {
        bitField0_ |= 0x00000004;
        queueSize_ = value;
        onChanged();
        return this;
      }
      public Builder clearQueueSize() {
        bitField0_ = (bitField0_ & ~0x00000004);
        queueSize_ = 0L;
        onChanged();
        return this;
      }

      // required int64 waiters_count = 4;
      private long waitersCount_ ;
      public boolean hasWaitersCount() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public long getWaitersCount() {
        return waitersCount_;
      }
      public Builder setWaitersCount(long value) {
        bitField0_ |= 0x00000008;
        waitersCount_ = value;
        onChanged();
        return this;
      }
      public Builder clearWaitersCount() {
        bitField0_ = (bitField0_ & ~0x00000008);
        waitersCount_ = 0L;
        onChanged();
        return this;
      }

      // required int64 throughput = 5;
      private long throughput_ ;
      public boolean hasThroughput() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public long getThroughput() {
        return throughput_;
      }
      public Builder setThroughput(long value) {
        bitField0_ |= 0x00000010;
        throughput_ = value;
        onChanged();
        return this;
      }
      public Builder clearThroughput() {
        bitField0_ = (bitField0_ & ~0x00000010);
        throughput_ = 0L;
        onChanged();
        return this;
      }

      // required int64 cpuuserpercent = 6;
      private long cpuuserpercent_ ;
      public boolean hasCpuuserpercent() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public long getCpuuserpercent() {
        return cpuuserpercent_;
      }
      public Builder setCpuuserpercent(long value) {
        bitField0_ |= 0x00000020;
        cpuuserpercent_ = value;
        onChanged();
        return this;
      }
      public Builder clearCpuuserpercent() {
        bitField0_ = (bitField0_ & ~0x00000020);
        cpuuserpercent_ = 0L;
        onChanged();
        return this;
      }

      // required int64 art = 7;
      private long art_ ;
      public boolean hasArt() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public long getArt() {
        return art_;
      }
      public Builder setArt(long value) {
        bitField0_ |= 0x00000040;
        art_ = value;
        onChanged();
        return this;
      }
      public Builder clearArt() {
        bitField0_ = (bitField0_ & ~0x00000040);
        art_ = 0L;
        onChanged();
        return this;
      }

      // required int64 errors_count = 8;
      private long errorsCount_ ;
      public boolean hasErrorsCount() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public long getErrorsCount() {
        return errorsCount_;
      }
      public Builder setErrorsCount(long value) {
        bitField0_ |= 0x00000080;
        errorsCount_ = value;
        onChanged();
        return this;
      }
      public Builder clearErrorsCount() {
        bitField0_ = (bitField0_ & ~0x00000080);
        errorsCount_ = 0L;
        onChanged();
        return this;
      }

      // required int64 dt = 9;
      private long dt_ ;
      public boolean hasDt() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public long getDt() {
        return dt_;
      }
      public Builder setDt(long value) {
        bitField0_ |= 0x00000100;
        dt_ = value;
        onChanged();
        return this;
      }
      public Builder clearDt() {
        bitField0_ = (bitField0_ & ~0x00000100);
        dt_ = 0L;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:com.telmezo.aop.proto.AppServerHistoryData)
    }

    static {
      // The default instance is made with the no-init constructor and then zeroed; its mask stays
      // 0, so isInitialized on it returns false.
      defaultInstance = new AppServerHistoryData(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:com.telmezo.aop.proto.AppServerHistoryData)
  }

  /**
   * Read-only view of the list message, shared with its Builder. The OrBuilder accessors return
   * elements as read-only views, which in the Builder may be live element builders rather than
   * built messages.
   */
  public interface AppServerHistoryDataListOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    // repeated .com.telmezo.aop.proto.AppServerHistoryData AppServerHistoryDatas = 10;
    java.util.List<com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData> 
        getAppServerHistoryDatasList();
    com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData getAppServerHistoryDatas(int index);
    int getAppServerHistoryDatasCount();
    java.util.List<? extends com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder> 
        getAppServerHistoryDatasOrBuilderList();
    com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder getAppServerHistoryDatasOrBuilder(
        int index);
  }
  /**
   * Message wrapping an ordered list of AppServerHistoryData records. It has no scalar fields of
   * its own, so it tracks no presence bits; the list is empty rather than null when no record was
   * sent.
   */
  public static final class AppServerHistoryDataList extends
      com.google.protobuf.GeneratedMessage
      implements AppServerHistoryDataListOrBuilder {
    // Use AppServerHistoryDataList.newBuilder() to construct.
    private AppServerHistoryDataList(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private AppServerHistoryDataList(boolean noInit) {
      this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }

    private static final AppServerHistoryDataList defaultInstance;
    public static AppServerHistoryDataList getDefaultInstance() {
      return defaultInstance;
    }

    public AppServerHistoryDataList getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor. Each list element arrives as tag 82, which is field 10 shifted left by
     * three, ORed with wire type 2 (length-delimited). Each element is read as a length-prefixed
     * sub-message through AppServerHistoryData.PARSER, and elements are appended in the order they
     * appear.
     */
    private AppServerHistoryDataList(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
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
            case 82: {
              // Bit 0x1 of mutable_bitField0_ records that an ArrayList has replaced the empty
              // list from initFields. The list is created only on the first element, so input with
              // no elements keeps the shared empty list.
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                appServerHistoryDatas_ = new java.util.ArrayList<com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData>();
                mutable_bitField0_ |= 0x00000001;
              }
              appServerHistoryDatas_.add(input.readMessage(com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partly read list message to the exception, so Builder.mergeFrom can keep
        // whatever elements were parsed before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and failure alike; an ArrayList created here is wrapped in an
        // unmodifiable view before the message is handed out, so the list cannot be changed
        // through the getters.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          appServerHistoryDatas_ = java.util.Collections.unmodifiableList(appServerHistoryDatas_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return internal_static_com_telmezo_aop_proto_AppServerHistoryDataList_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return internal_static_com_telmezo_aop_proto_AppServerHistoryDataList_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList.class,
              com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList.Builder.class);
    }

    public static com.google.protobuf.Parser<AppServerHistoryDataList> PARSER =
        new com.google.protobuf.AbstractParser<AppServerHistoryDataList>() {
      public AppServerHistoryDataList parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new AppServerHistoryDataList(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public com.google.protobuf.Parser<AppServerHistoryDataList> getParserForType() {
      return PARSER;
    }

    // repeated .com.telmezo.aop.proto.AppServerHistoryData AppServerHistoryDatas = 10;
    public static final int APPSERVERHISTORYDATAS_FIELD_NUMBER = 10;
    /**
     * Never null after construction: it starts as the empty list from initFields and is replaced
     * only by the parsing constructor or by buildPartial.
     */
    private java.util.List<com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData> appServerHistoryDatas_;
    /**
     * Returns the stored list itself, without copying it.
     */
    public java.util.List<com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData> getAppServerHistoryDatasList() {
      return appServerHistoryDatas_;
    }
    public java.util.List<? extends com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder> 
        getAppServerHistoryDatasOrBuilderList() {
      return appServerHistoryDatas_;
    }
    public int getAppServerHistoryDatasCount() {
      return appServerHistoryDatas_.size();
    }
    public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData getAppServerHistoryDatas(int index) {
      return appServerHistoryDatas_.get(index);
    }
    public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder getAppServerHistoryDatasOrBuilder(
        int index) {
      return appServerHistoryDatas_.get(index);
    }

    /**
     * Sets the list to the shared empty list, so a message with no elements never holds null.
     */
    private void initFields() {
      appServerHistoryDatas_ = java.util.Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * True only when every element has all nine required fields; an empty list counts as valid.
     * The result is cached the same way as in AppServerHistoryData.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      for (int i = 0; i < getAppServerHistoryDatasCount(); i++) {
        if (!getAppServerHistoryDatas(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes each element as field 10 in list order. The size call first fills the memoized sizes
     * that the length prefixes rely on, and unknown fields are appended last.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      for (int i = 0; i < appServerHistoryDatas_.size(); i++) {
        output.writeMessage(10, appServerHistoryDatas_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Each element costs one tag byte, a varint length, and its own size. Example: an element of
     * 20 bytes adds 1 + 1 + 20 = 22 bytes, and two such elements give 44 before the unknown fields
     * are counted.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < appServerHistoryDatas_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(10, appServerHistoryDatas_.get(i));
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

    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList prototype) {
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
     * Builder for the list with two storage modes. In list mode, appServerHistoryDatas_ holds the
     * elements, and bit 0x1 of bitField0_ means this builder owns a mutable ArrayList. Once nested
     * element builders are requested, a RepeatedFieldBuilder takes over, the plain list is set to
     * null and every call is routed to the field builder.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataListOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return internal_static_com_telmezo_aop_proto_AppServerHistoryDataList_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return internal_static_com_telmezo_aop_proto_AppServerHistoryDataList_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList.class,
                com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList.Builder.class);
      }

      // Construct using com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When GeneratedMessage.alwaysUseFieldBuilders is set, the builder switches straight to
       * field-builder mode instead of waiting until element builders are first requested.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getAppServerHistoryDatasFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * In list mode this drops back to the shared empty list and clears the ownership bit; in
       * field-builder mode it empties the field builder and stays in that mode.
       */
      public Builder clear() {
        super.clear();
        if (appServerHistoryDatasBuilder_ == null) {
          appServerHistoryDatas_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          appServerHistoryDatasBuilder_.clear();
        }
        return this;
      }

      /**
       * Like the single-record clone, it goes through buildPartial, so a builder holding
       * incomplete elements can still be cloned.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList.getDescriptor();
      }

      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList getDefaultInstanceForType() {
        return com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList.getDefaultInstance();
      }

      /**
       * Throws if any element lacks a required field, checked through isInitialized on the result.
       */
      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList build() {
        com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * In list mode an owned list is wrapped unmodifiable and the ownership bit is cleared before
       * the built message takes it. Because the bit is now clear, the next change to this builder
       * copies the list first instead of altering the one the message holds. In field-builder mode
       * the field builder produces the list.
       */
      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList buildPartial() {
        com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList result = new com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList(this);
        int from_bitField0_ = bitField0_;
        if (appServerHistoryDatasBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            appServerHistoryDatas_ = java.util.Collections.unmodifiableList(appServerHistoryDatas_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.appServerHistoryDatas_ = appServerHistoryDatas_;
        } else {
          result.appServerHistoryDatas_ = appServerHistoryDatasBuilder_.build();
        }
        onBuilt();
        return result;
      }

      /**
       * Typed fast path for this message type; any other Message goes to the superclass's
       * descriptor-driven merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList) {
          return mergeFrom((com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Appends other's elements after the builder's current ones, never replacing them: merging
       * two records into a builder holding three leaves five. When the builder's list is empty it
       * adopts other's list without copying and leaves the ownership bit clear, so the first later
       * change copies it.
       */
      public Builder mergeFrom(com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList other) {
        if (other == com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList.getDefaultInstance()) return this;
        if (appServerHistoryDatasBuilder_ == null) {
          if (!other.appServerHistoryDatas_.isEmpty()) {
            if (appServerHistoryDatas_.isEmpty()) {
              appServerHistoryDatas_ = other.appServerHistoryDatas_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureAppServerHistoryDatasIsMutable();
              appServerHistoryDatas_.addAll(other.appServerHistoryDatas_);
            }
            onChanged();
          }
        } else {
          // In field-builder mode with no elements yet, the field builder is disposed and other's
          // list is adopted directly. A new field builder is made only if alwaysUseFieldBuilders
          // is set; otherwise the builder goes back to list mode.
          if (!other.appServerHistoryDatas_.isEmpty()) {
            if (appServerHistoryDatasBuilder_.isEmpty()) {
              appServerHistoryDatasBuilder_.dispose();
              appServerHistoryDatasBuilder_ = null;
              appServerHistoryDatas_ = other.appServerHistoryDatas_;
              bitField0_ = (bitField0_ & ~0x00000001);
              appServerHistoryDatasBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getAppServerHistoryDatasFieldBuilder() : null;
            } else {
              appServerHistoryDatasBuilder_.addAllMessages(other.appServerHistoryDatas_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Not cached, since elements can change between calls; it checks every element, in either
       * storage mode, through getAppServerHistoryDatas.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getAppServerHistoryDatasCount(); i++) {
          if (!getAppServerHistoryDatas(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Same recovery as the single-record builder: elements read before a parse error are merged
       * in before the exception propagates, and nothing here checks required fields.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList parsedMessage = null;
        try {
          parsedMessage = com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataList) e.getUnfinishedMessage();
          throw e;
        } finally {
          // Merge whatever was read, even if parsing failed part way
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Bit 0x1 means appServerHistoryDatas_ is an ArrayList owned by this builder and may be
       * changed in place.
       */
      private int bitField0_;

      // repeated .com.telmezo.aop.proto.AppServerHistoryData AppServerHistoryDatas = 10;
      private java.util.List<com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData> appServerHistoryDatas_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write step that every list-mode change runs first. Example: after adopting another
       * message's list, the bit is clear, so the first add copies that list into a new ArrayList
       * and sets the bit; later adds skip the copy.
       */
      private void ensureAppServerHistoryDatasIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          appServerHistoryDatas_ = new java.util.ArrayList<com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData>(appServerHistoryDatas_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Null until nested builders are needed; once it is set, it holds the elements and the plain
       * list is no longer used.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder> appServerHistoryDatasBuilder_;

      /**
       * In list mode this returns an unmodifiable view over the current list, not a snapshot; if a
       * later change causes a copy, an earlier view stays on the old list.
       */
      public java.util.List<com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData> getAppServerHistoryDatasList() {
        if (appServerHistoryDatasBuilder_ == null) {
          return java.util.Collections.unmodifiableList(appServerHistoryDatas_);
        } else {
          return appServerHistoryDatasBuilder_.getMessageList();
        }
      }
      public int getAppServerHistoryDatasCount() {
        if (appServerHistoryDatasBuilder_ == null) {
          return appServerHistoryDatas_.size();
        } else {
          return appServerHistoryDatasBuilder_.getCount();
        }
      }
      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData getAppServerHistoryDatas(int index) {
        if (appServerHistoryDatasBuilder_ == null) {
          return appServerHistoryDatas_.get(index);
        } else {
          return appServerHistoryDatasBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the element at index; in list mode null is rejected with a NullPointerException,
       * and an index outside the list makes List.set throw.
       */
      public Builder setAppServerHistoryDatas(
          int index, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData value) {
        if (appServerHistoryDatasBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureAppServerHistoryDatasIsMutable();
          appServerHistoryDatas_.set(index, value);
          onChanged();
        } else {
          appServerHistoryDatasBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * Calls build on the element builder, so an element missing any of its nine required fields
       * throws here rather than at list build time.
       */
      public Builder setAppServerHistoryDatas(
          int index, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder builderForValue) {
        if (appServerHistoryDatasBuilder_ == null) {
          ensureAppServerHistoryDatasIsMutable();
          appServerHistoryDatas_.set(index, builderForValue.build());
          onChanged();
        } else {
          appServerHistoryDatasBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends to the end. The list-mode path rejects null before the copy-on-write step, so a
       * failed call leaves the list unchanged.
       */
      public Builder addAppServerHistoryDatas(com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData value) {
        if (appServerHistoryDatasBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureAppServerHistoryDatasIsMutable();
          appServerHistoryDatas_.add(value);
          onChanged();
        } else {
          appServerHistoryDatasBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts at index and shifts later elements right; index may equal the current size to
       * append.
       */
      public Builder addAppServerHistoryDatas(
          int index, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData value) {
        if (appServerHistoryDatasBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureAppServerHistoryDatasIsMutable();
          appServerHistoryDatas_.add(index, value);
          onChanged();
        } else {
          appServerHistoryDatasBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * Builds the element immediately and stores the result, so later changes to builderForValue
       * do not reach the list.
       */
      public Builder addAppServerHistoryDatas(
          com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder builderForValue) {
        if (appServerHistoryDatasBuilder_ == null) {
          ensureAppServerHistoryDatasIsMutable();
          appServerHistoryDatas_.add(builderForValue.build());
          onChanged();
        } else {
          appServerHistoryDatasBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addAppServerHistoryDatas(
          int index, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder builderForValue) {
        if (appServerHistoryDatasBuilder_ == null) {
          ensureAppServerHistoryDatasIsMutable();
          appServerHistoryDatas_.add(index, builderForValue.build());
          onChanged();
        } else {
          appServerHistoryDatasBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Makes the list mutable, then appends values in iteration order using the helper inherited
       * from GeneratedMessage.Builder.
       */
      public Builder addAllAppServerHistoryDatas(
          java.lang.Iterable<? extends com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData> values) {
        if (appServerHistoryDatasBuilder_ == null) {
          ensureAppServerHistoryDatasIsMutable();
          super.addAll(values, appServerHistoryDatas_);
          onChanged();
        } else {
          appServerHistoryDatasBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * Unlike clear, this changes only the element list and, in list mode, calls onChanged so a
       * parent builder is told.
       */
      public Builder clearAppServerHistoryDatas() {
        if (appServerHistoryDatasBuilder_ == null) {
          appServerHistoryDatas_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          appServerHistoryDatasBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes the element at index and shifts later ones left; in list mode it copies the list
       * first if this builder does not own it.
       */
      public Builder removeAppServerHistoryDatas(int index) {
        if (appServerHistoryDatasBuilder_ == null) {
          ensureAppServerHistoryDatasIsMutable();
          appServerHistoryDatas_.remove(index);
          onChanged();
        } else {
          appServerHistoryDatasBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Forces the switch to field-builder mode, so after the first call the plain list is null
       * and all later operations use the field builder.
       */
      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder getAppServerHistoryDatasBuilder(
          int index) {
        return getAppServerHistoryDatasFieldBuilder().getBuilder(index);
      }
      /**
       * Returns the stored element in list mode, or a view that may be a live element builder in
       * field-builder mode.
       */
      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder getAppServerHistoryDatasOrBuilder(
          int index) {
        if (appServerHistoryDatasBuilder_ == null) {
          return appServerHistoryDatas_.get(index);  } else {
          return appServerHistoryDatasBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder> 
           getAppServerHistoryDatasOrBuilderList() {
        if (appServerHistoryDatasBuilder_ != null) {
          return appServerHistoryDatasBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(appServerHistoryDatas_);
        }
      }
      /**
       * Appends a new element builder seeded from the empty default record; all nine fields start
       * unset, so the list fails isInitialized until the caller fills them.
       */
      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder addAppServerHistoryDatasBuilder() {
        return getAppServerHistoryDatasFieldBuilder().addBuilder(
            com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.getDefaultInstance());
      }
      public com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder addAppServerHistoryDatasBuilder(
          int index) {
        return getAppServerHistoryDatasFieldBuilder().addBuilder(
            index, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.getDefaultInstance());
      }
      /**
       * Forces field-builder mode and returns the element builders in list order.
       */
      public java.util.List<com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder> 
           getAppServerHistoryDatasBuilderList() {
        return getAppServerHistoryDatasFieldBuilder().getBuilderList();
      }
      /**
       * Creates the field builder on first use, handing over the current list, whether this
       * builder owns it (so the list is copied before any change if it does not), the parent used
       * for change notices, and isClean. The plain list is then set to null, so no code path can
       * read a stale copy.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder> 
          getAppServerHistoryDatasFieldBuilder() {
        if (appServerHistoryDatasBuilder_ == null) {
          appServerHistoryDatasBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryData.Builder, com.telmezo.aop.proto.AppServerHistory.AppServerHistoryDataOrBuilder>(
                  appServerHistoryDatas_,
                  ((bitField0_ & 0x00000001) == 0x00000001),
                  getParentForChildren(),
                  isClean());
          appServerHistoryDatas_ = null;
        }
        return appServerHistoryDatasBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:com.telmezo.aop.proto.AppServerHistoryDataList)
    }

    static {
      defaultInstance = new AppServerHistoryDataList(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:com.telmezo.aop.proto.AppServerHistoryDataList)
  }

  /**
   * These four descriptor and accessor-table fields are assigned once, by the assigner in the
   * static block below, before either message type is used.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_com_telmezo_aop_proto_AppServerHistoryData_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_telmezo_aop_proto_AppServerHistoryData_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_com_telmezo_aop_proto_AppServerHistoryDataList_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_telmezo_aop_proto_AppServerHistoryDataList_fieldAccessorTable;

  /**
   * Returns the file descriptor built by the static block; both message types' descriptors are
   * looked up from it.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Holds the serialized definition of both message types, split across string literals. Its
    // field numbers and types must agree with the tags and encodings that the parsing and writing
    // code above uses.
    java.lang.String[] descriptorData = {
      "\n,com/telmezo/aop/proto/appserverHistor" +
      "y.proto\022\025com.telmezo.aop.proto\"\302\001\n\024AppS" +
      "erverHistoryData\022\021\n\theap_free\030\001 \002(\003\022\021\n\th" +
      "eap_used\030\002 \002(\003\022\022\n\nqueue_size\030\003 \002(\003\022\025\n\rwa" +
      "iters_count\030\004 \002(\003\022\022\n\nthroughput\030\005 \002(\003\022\026\n" +
      "\016cpuuserpercent\030\006 \002(\003\022\013\n\003art\030\007 \002(\003\022\024\n\014er" +
      "rors_count\030\010 \002(\003\022\n\n\002dt\030\t \002(\003\"f\n\030AppServ" +
      "erHistoryDataList\022J\n\025AppServerHistoryDat" +
      "as\030\n \003(\0132+.com.telmezo.aop.proto.AppSer" +
      "verHistoryDataB\022B\020AppServerHistory"
    };
    // Callback run once the file descriptor is built. It stores the descriptor and picks the
    // message types by position, index 0 for the single record and index 1 for the list, so the
    // order inside descriptorData fixes which is which.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_com_telmezo_aop_proto_AppServerHistoryData_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names are in field-number order and are used to find the matching has, get and set
          // accessor methods by name, so renaming an accessor breaks reflective access to that
          // field.
          internal_static_com_telmezo_aop_proto_AppServerHistoryData_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_com_telmezo_aop_proto_AppServerHistoryData_descriptor,
              new java.lang.String[] { "HeapFree", "HeapUsed", "QueueSize", "WaitersCount", "Throughput", "Cpuuserpercent", "Art", "ErrorsCount", "Dt", });
          internal_static_com_telmezo_aop_proto_AppServerHistoryDataList_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_com_telmezo_aop_proto_AppServerHistoryDataList_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_com_telmezo_aop_proto_AppServerHistoryDataList_descriptor,
              new java.lang.String[] { "AppServerHistoryDatas", });
          // Returning null means no extra extensions need to be registered while the descriptors
          // load.
          return null;
        }
      };
    // Parses descriptorData and calls the assigner. The dependency array is empty, so these
    // message definitions refer to no other definition files.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
