/*
 * Catalogs a fixed set of icons as enum constants, each pairing a hyphen-separated token key with
 * the set of RunwayIconVariant values listed for it. The class has no methods: a caller takes a
 * constant, reads tokenKey to get its key string, and tests membership in variants to see whether
 * a given style is listed for it. Both properties are fixed when each constant is built and are
 * shared by every caller, since each enum constant exists once. The order of entries() and each
 * ordinal follow the listing below, which runs in case-sensitive alphabetical order of the
 * constant names.
 */
package com.cyrorio.runway.tokens.icons

import com.cyrorio.runway.tokens.icons.RunwayIconVariant.BRANDS
import com.cyrorio.runway.tokens.icons.RunwayIconVariant.DEFAULT
import com.cyrorio.runway.tokens.icons.RunwayIconVariant.LIGHT
import com.cyrorio.runway.tokens.icons.RunwayIconVariant.SOLID

/**
 * The Runway icon set. Each entry carries the hyphen-separated [tokenKey]
 * of the icon and the [variants] it is available in.
 */
enum class RunwayIcon(val tokenKey: String, val variants: Set<RunwayIconVariant>) {
    /**
     * Most entries follow this pattern: a constant name made by capitalising each hyphen-separated
     * segment of the key and dropping the hyphens, so "address-book" becomes AddressBook, plus the
     * pair LIGHT and SOLID. setOf returns a read-only Set that iterates in argument order, so
     * iterating variants gives LIGHT before SOLID. Set equality ignores that order. Nothing in the
     * enum checks that two constants carry different tokenKey strings, so a new entry needs its
     * key compared by hand.
     */
    AddressBook("address-book", setOf(LIGHT, SOLID)),
    AddressCard("address-card", setOf(LIGHT, SOLID)),
    /**
     * DEFAULT appears only as the sole member of a set. The five entries that use it are
     * AiBadgeSparkle, BulkUpload, CircleInstagram, CircleSnapchat and LightIdCardClipCirclePlus,
     * and none of them also lists LIGHT or SOLID. So a test such as LIGHT in
     * AiBadgeSparkle.variants is false.
     */
    AiBadgeSparkle("ai-badge-sparkle", setOf(DEFAULT)),
    AiMusic("ai-music", setOf(LIGHT, SOLID)),
    /**
     * Every BRANDS entry in this enum has BRANDS as its only variant, so asking one of them for
     * LIGHT or SOLID finds no match. Code that picks a style should read the set rather than
     * assume LIGHT and SOLID are present.
     */
    Apple("apple", setOf(BRANDS)),
    ArrowDown("arrow-down", setOf(LIGHT, SOLID)),
    ArrowDownToBracket("arrow-down-to-bracket", setOf(LIGHT, SOLID)),
    ArrowLeft("arrow-left", setOf(LIGHT, SOLID)),
    ArrowPointer("arrow-pointer", setOf(LIGHT, SOLID)),
    ArrowRight("arrow-right", setOf(LIGHT, SOLID)),
    ArrowRightArrowLeft("arrow-right-arrow-left", setOf(LIGHT, SOLID)),
    ArrowUp("arrow-up", setOf(LIGHT, SOLID)),
    ArrowUpArrowDown("arrow-up-arrow-down", setOf(LIGHT, SOLID)),
    ArrowUpFromBracket("arrow-up-from-bracket", setOf(LIGHT, SOLID)),
    ArrowUpRight("arrow-up-right", setOf(LIGHT, SOLID)),
    /**
     * Keys with many segments map one to one onto the name: "arrow-up-right-from-square" has five
     * segments, and its constant joins them as Arrow, Up, Right, From, Square.
     */
    ArrowUpRightFromSquare("arrow-up-right-from-square", setOf(LIGHT, SOLID)),
    ArrowsRotate("arrows-rotate", setOf(LIGHT, SOLID)),
    BadgeCheck("badge-check", setOf(LIGHT, SOLID)),
    /**
     * This entry lists LIGHT alone. Six entries do so: BagCheck, CommentHeart, InstagramStories,
     * LtkProfileImagePlus, LtkSquarePostClicks and MessageHeart. A membership test for SOLID on
     * any of them returns false.
     */
    BagCheck("bag-check", setOf(LIGHT)),
    BagShopping("bag-shopping", setOf(LIGHT, SOLID)),
    BagShoppingMinus("bag-shopping-minus", setOf(LIGHT, SOLID)),
    BagShoppingPlus("bag-shopping-plus", setOf(LIGHT, SOLID)),
    BagsShopping("bags-shopping", setOf(LIGHT, SOLID)),
    Bank("bank", setOf(LIGHT, SOLID)),
    BarcodeRead("barcode-read", setOf(LIGHT, SOLID)),
    Bars("bars", setOf(LIGHT, SOLID)),
    BarsFilter("bars-filter", setOf(LIGHT, SOLID)),
    BarsSort("bars-sort", setOf(LIGHT, SOLID)),
    Bell("bell", setOf(LIGHT, SOLID)),
    BellPlus("bell-plus", setOf(LIGHT, SOLID)),
    BellRing("bell-ring", setOf(LIGHT, SOLID)),
    BellSlash("bell-slash", setOf(LIGHT, SOLID)),
    Blogger("blogger", setOf(BRANDS)),
    BloggerB("blogger-b", setOf(BRANDS)),
    Bold("bold", setOf(LIGHT, SOLID)),
    Bookmark("bookmark", setOf(LIGHT, SOLID)),
    BookmarkHeart("bookmark-heart", setOf(LIGHT, SOLID)),
    BookmarkSlash("bookmark-slash", setOf(LIGHT, SOLID)),
    BuildingColumns("building-columns", setOf(LIGHT, SOLID)),
    BulkUpload("bulk-upload", setOf(DEFAULT)),
    BullseyePointer("bullseye-pointer", setOf(LIGHT, SOLID)),
    Calendar("calendar", setOf(LIGHT, SOLID)),
    CalendarArrowUp("calendar-arrow-up", setOf(LIGHT, SOLID)),
    CalendarClock("calendar-clock", setOf(LIGHT, SOLID)),
    CalendarTime("calendar-time", setOf(LIGHT, SOLID)),
    Camera("camera", setOf(LIGHT, SOLID)),
    CameraAlt("camera-alt", setOf(LIGHT, SOLID)),
    CardsBlank("cards-blank", setOf(LIGHT, SOLID)),
    CardsPlus("cards-plus", setOf(LIGHT, SOLID)),
    CartArrowDown("cart-arrow-down", setOf(LIGHT, SOLID)),
    CartPlus("cart-plus", setOf(LIGHT, SOLID)),
    CartShopping("cart-shopping", setOf(LIGHT, SOLID)),
    Chain("chain", setOf(LIGHT, SOLID)),
    ChartSimple("chart-simple", setOf(LIGHT, SOLID)),
    ChartSimpleHorizontal("chart-simple-horizontal", setOf(LIGHT, SOLID)),
    Check("check", setOf(LIGHT, SOLID)),
    /**
     * CheckCircle and CircleCheck, like several other pairs here such as CircleInfo and
     * InfoCircle, are separate constants with separate keys. Nothing in this enum links them, so
     * each must be kept in step by hand.
     */
    CheckCircle("check-circle", setOf(LIGHT, SOLID)),
    CheckSquare("check-square", setOf(LIGHT, SOLID)),
    ChevronDown("chevron-down", setOf(LIGHT, SOLID)),
    ChevronLeft("chevron-left", setOf(LIGHT, SOLID)),
    ChevronRight("chevron-right", setOf(LIGHT, SOLID)),
    ChevronUp("chevron-up", setOf(LIGHT, SOLID)),
    Circle("circle", setOf(LIGHT, SOLID)),
    CircleCheck("circle-check", setOf(LIGHT, SOLID)),
    CircleDollar("circle-dollar", setOf(LIGHT, SOLID)),
    CircleDot("circle-dot", setOf(LIGHT, SOLID)),
    CircleEllipsis("circle-ellipsis", setOf(LIGHT, SOLID)),
    CircleEllipsisVertical("circle-ellipsis-vertical", setOf(LIGHT, SOLID)),
    CircleEuro("circle-euro", setOf(LIGHT, SOLID)),
    CircleExclamation("circle-exclamation", setOf(LIGHT, SOLID)),
    CircleInfo("circle-info", setOf(LIGHT, SOLID)),
    /**
     * A "circle-" prefix in the key does not decide the variant. CircleInstagram and
     * CircleSnapchat list DEFAULT, while CircleYoutube lists BRANDS and most other circle entries
     * list LIGHT and SOLID. Each entry's own set is the only record of its styles.
     */
    CircleInstagram("circle-instagram", setOf(DEFAULT)),
    CircleMinus("circle-minus", setOf(LIGHT, SOLID)),
    CirclePause("circle-pause", setOf(LIGHT, SOLID)),
    CirclePlay("circle-play", setOf(LIGHT, SOLID)),
    CirclePlus("circle-plus", setOf(LIGHT, SOLID)),
    CircleQuestion("circle-question", setOf(LIGHT, SOLID)),
    CircleSnapchat("circle-snapchat", setOf(DEFAULT)),
    CircleStar("circle-star", setOf(LIGHT, SOLID)),
    CircleUser("circle-user", setOf(LIGHT, SOLID)),
    CircleXmark("circle-xmark", setOf(LIGHT, SOLID)),
    CircleYoutube("circle-youtube", setOf(BRANDS)),
    /**
     * CirclesOverlap comes after CircleYoutube because the listing compares characters
     * case-sensitively. Uppercase 'Y' sorts before lowercase 's', so "CircleY" precedes "Circles".
     * Adding a constant anywhere but the end shifts the ordinal of every later constant.
     */
    CirclesOverlap("circles-overlap", setOf(LIGHT, SOLID)),
    ClapperboardPlay("clapperboard-play", setOf(LIGHT, SOLID)),
    Clock("clock", setOf(LIGHT, SOLID)),
    ClockFour("clock-four", setOf(LIGHT, SOLID)),
    Close("close", setOf(LIGHT, SOLID)),
    ClosedCaptioning("closed-captioning", setOf(LIGHT, SOLID)),
    ClosedCaptioningSlash("closed-captioning-slash", setOf(LIGHT, SOLID)),
    CloudArrowDown("cloud-arrow-down", setOf(LIGHT, SOLID)),
    CloudArrowUp("cloud-arrow-up", setOf(LIGHT, SOLID)),
    CloudDownload("cloud-download", setOf(LIGHT, SOLID)),
    CloudDownloadAlt("cloud-download-alt", setOf(LIGHT, SOLID)),
    CloudUpload("cloud-upload", setOf(LIGHT, SOLID)),
    CloudUploadAlt("cloud-upload-alt", setOf(LIGHT, SOLID)),
    Cog("cog", setOf(LIGHT, SOLID)),
    Collabs("collabs", setOf(LIGHT, SOLID)),
    Columns("columns", setOf(LIGHT, SOLID)),
    Comment("comment", setOf(LIGHT, SOLID)),
    CommentAlt("comment-alt", setOf(LIGHT, SOLID)),
    CommentAltCheck("comment-alt-check", setOf(LIGHT, SOLID)),
    CommentAltDots("comment-alt-dots", setOf(LIGHT, SOLID)),
    CommentAltLines("comment-alt-lines", setOf(LIGHT, SOLID)),
    CommentHeart("comment-heart", setOf(LIGHT)),
    Comments("comments", setOf(LIGHT, SOLID)),
    CommentsAlt("comments-alt", setOf(LIGHT, SOLID)),
    ContactBook("contact-book", setOf(LIGHT, SOLID)),
    ContactCard("contact-card", setOf(LIGHT, SOLID)),
    Copy("copy", setOf(LIGHT, SOLID)),
    CreditCard("credit-card", setOf(LIGHT, SOLID)),
    CreditCardAlt("credit-card-alt", setOf(LIGHT, SOLID)),
    CreditCardFront("credit-card-front", setOf(LIGHT, SOLID)),
    CropAlt("crop-alt", setOf(LIGHT, SOLID)),
    CropSimple("crop-simple", setOf(LIGHT, SOLID)),
    Desktop("desktop", setOf(LIGHT, SOLID)),
    DesktopAlt("desktop-alt", setOf(LIGHT, SOLID)),
    DiamondExclamation("diamond-exclamation", setOf(LIGHT, SOLID)),
    Display("display", setOf(LIGHT, SOLID)),
    DollarCircle("dollar-circle", setOf(LIGHT, SOLID)),
    DotCircle("dot-circle", setOf(LIGHT, SOLID)),
    Earth("earth", setOf(LIGHT, SOLID)),
    EarthAmerica("earth-america", setOf(LIGHT, SOLID)),
    EarthAmericas("earth-americas", setOf(LIGHT, SOLID)),
    Ellipsis("ellipsis", setOf(LIGHT, SOLID)),
    EllipsisH("ellipsis-h", setOf(LIGHT, SOLID)),
    EllipsisV("ellipsis-v", setOf(LIGHT, SOLID)),
    EllipsisVertical("ellipsis-vertical", setOf(LIGHT, SOLID)),
    Envelope("envelope", setOf(LIGHT, SOLID)),
    Eur("eur", setOf(LIGHT, SOLID)),
    Euro("euro", setOf(LIGHT, SOLID)),
    EuroSign("euro-sign", setOf(LIGHT, SOLID)),
    Exchange("exchange", setOf(LIGHT, SOLID)),
    ExclamationCircle("exclamation-circle", setOf(LIGHT, SOLID)),
    ExclamationTriangle("exclamation-triangle", setOf(LIGHT, SOLID)),
    Expand("expand", setOf(LIGHT, SOLID)),
    ExpandWide("expand-wide", setOf(LIGHT, SOLID)),
    ExternalLink("external-link", setOf(LIGHT, SOLID)),
    Eye("eye", setOf(LIGHT, SOLID)),
    EyeSlash("eye-slash", setOf(LIGHT, SOLID)),
    FaceSmile("face-smile", setOf(LIGHT, SOLID)),
    FaceSmilePlus("face-smile-plus", setOf(LIGHT, SOLID)),
    Facebook("facebook", setOf(BRANDS)),
    FacebookF("facebook-f", setOf(BRANDS)),
    File("file", setOf(LIGHT, SOLID)),
    FileUser("file-user", setOf(LIGHT, SOLID)),
    Fingerprint("fingerprint", setOf(LIGHT, SOLID)),
    Fire("fire", setOf(LIGHT, SOLID)),
    FireAlt("fire-alt", setOf(LIGHT, SOLID)),
    FireFlameCurved("fire-flame-curved", setOf(LIGHT, SOLID)),
    Folder("folder", setOf(LIGHT, SOLID)),
    FolderBlank("folder-blank", setOf(LIGHT, SOLID)),
    FolderCheck("folder-check", setOf(LIGHT, SOLID)),
    FolderPlus("folder-plus", setOf(LIGHT, SOLID)),
    FontCase("font-case", setOf(LIGHT, SOLID)),
    Gear("gear", setOf(LIGHT, SOLID)),
    Gift("gift", setOf(LIGHT, SOLID)),
    Globe("globe", setOf(LIGHT, SOLID)),
    GlobeAmericas("globe-americas", setOf(LIGHT, SOLID)),
    Google("google", setOf(BRANDS)),
    Grid("grid", setOf(LIGHT, SOLID)),
    /**
     * A digit segment stays as written in the name, so "grid-2-plus" becomes Grid2Plus. List1 and
     * its key "list-1" follow the same rule.
     */
    Grid2Plus("grid-2-plus", setOf(LIGHT, SOLID)),
    HandHoldingDollar("hand-holding-dollar", setOf(LIGHT, SOLID)),
    HandHoldingUsd("hand-holding-usd", setOf(LIGHT, SOLID)),
    HandsClapping("hands-clapping", setOf(LIGHT, SOLID)),
    Hashtag("hashtag", setOf(LIGHT, SOLID)),
    Headset("headset", setOf(LIGHT, SOLID)),
    Home("home", setOf(LIGHT, SOLID)),
    HomeAlt("home-alt", setOf(LIGHT, SOLID)),
    HomeLgAlt("home-lg-alt", setOf(LIGHT, SOLID)),
    House("house", setOf(LIGHT, SOLID)),
    Image("image", setOf(LIGHT, SOLID)),
    ImageLandscape("image-landscape", setOf(LIGHT, SOLID)),
    ImagePolaroid("image-polaroid", setOf(LIGHT, SOLID)),
    ImagePortrait("image-portrait", setOf(LIGHT, SOLID)),
    ImageSlash("image-slash", setOf(LIGHT, SOLID)),
    Images("images", setOf(LIGHT, SOLID)),
    InfoCircle("info-circle", setOf(LIGHT, SOLID)),
    Instagram("instagram", setOf(BRANDS)),
    InstagramStories("instagram-stories", setOf(LIGHT)),
    Institution("institution", setOf(LIGHT, SOLID)),
    Italic("italic", setOf(LIGHT, SOLID)),
    Landscape("landscape", setOf(LIGHT, SOLID)),
    Laptop("laptop", setOf(LIGHT, SOLID)),
    /**
     * The leading "light" here is part of the key text only. This entry's set holds DEFAULT and
     * not LIGHT, so the variant must be read from variants and never inferred from the key prefix.
     */
    LightIdCardClipCirclePlus("light-id-card-clip-circle-plus", setOf(DEFAULT)),
    Lightbulb("lightbulb", setOf(LIGHT, SOLID)),
    Link("link", setOf(LIGHT, SOLID)),
    Linkedin("linkedin", setOf(BRANDS)),
    List("list", setOf(LIGHT, SOLID)),
    List1("list-1", setOf(LIGHT, SOLID)),
    ListDots("list-dots", setOf(LIGHT, SOLID)),
    ListNumeric("list-numeric", setOf(LIGHT, SOLID)),
    ListOl("list-ol", setOf(LIGHT, SOLID)),
    ListSquares("list-squares", setOf(LIGHT, SOLID)),
    ListUl("list-ul", setOf(LIGHT, SOLID)),
    Loader("loader", setOf(LIGHT, SOLID)),
    LocationArrow("location-arrow", setOf(LIGHT, SOLID)),
    LocationDot("location-dot", setOf(LIGHT, SOLID)),
    LockAlt("lock-alt", setOf(LIGHT, SOLID)),
    LockKeyhole("lock-keyhole", setOf(LIGHT, SOLID)),
    LockKeyholeOpen("lock-keyhole-open", setOf(LIGHT, SOLID)),
    LockOpenAlt("lock-open-alt", setOf(LIGHT, SOLID)),
    /**
     * This is the only entry whose set holds SOLID alone. BagCheck, with the different key
     * "bag-check", holds LIGHT alone, so the two keys share no variant.
     */
    LtkBagCheck("ltk-bag-check", setOf(SOLID)),
    LtkBagPercent("ltk-bag-percent", setOf(LIGHT, SOLID)),
    LtkBagPercentCheck("ltk-bag-percent-check", setOf(LIGHT, SOLID)),
    LtkBuyNow("ltk-buy-now", setOf(LIGHT, SOLID)),
    LtkFingerClick("ltk-finger-click", setOf(LIGHT, SOLID)),
    LtkHandShakeCollabs("ltk-hand-shake-collabs", setOf(LIGHT, SOLID)),
    LtkHeart("ltk-heart", setOf(LIGHT, SOLID)),
    LtkImagePlus("ltk-image-plus", setOf(LIGHT, SOLID)),
    LtkLogo("ltk-logo", setOf(BRANDS)),
    LtkNotificationBell("ltk-notification-bell", setOf(LIGHT, SOLID)),
    LtkPost("ltk-post", setOf(LIGHT, SOLID)),
    LtkProfileImagePlus("ltk-profile-image-plus", setOf(LIGHT)),
    /**
     * The longest key in the listing keeps all six segments in its name, including the two-letter
     * final segment, which becomes Rp.
     */
    LtkRevenueProducingCreatorRp("ltk-revenue-producing-creator-rp", setOf(LIGHT, SOLID)),
    LtkSquarePostClick("ltk-square-post-click", setOf(LIGHT, SOLID)),
    LtkSquarePostClicks("ltk-square-post-clicks", setOf(LIGHT)),
    LtkTagCloseX("ltk-tag-close-x", setOf(LIGHT, SOLID)),
    MagnifyingGlass("magnifying-glass", setOf(LIGHT, SOLID)),
    MapMarkerAlt("map-marker-alt", setOf(LIGHT, SOLID)),
    Message("message", setOf(LIGHT, SOLID)),
    MessageCheck("message-check", setOf(LIGHT, SOLID)),
    MessageDots("message-dots", setOf(LIGHT, SOLID)),
    MessageHeart("message-heart", setOf(LIGHT)),
    MessageLines("message-lines", setOf(LIGHT, SOLID)),
    Messages("messages", setOf(LIGHT, SOLID)),
    Messaging("messaging", setOf(LIGHT, SOLID)),
    Meta("meta", setOf(BRANDS)),
    Microphone("microphone", setOf(LIGHT, SOLID)),
    MicrophoneSlash("microphone-slash", setOf(LIGHT, SOLID)),
    Minus("minus", setOf(LIGHT, SOLID)),
    MinusCircle("minus-circle", setOf(LIGHT, SOLID)),
    MinusSquare("minus-square", setOf(LIGHT, SOLID)),
    Mobile("mobile", setOf(LIGHT, SOLID)),
    MobileAndroid("mobile-android", setOf(LIGHT, SOLID)),
    MobilePhone("mobile-phone", setOf(LIGHT, SOLID)),
    MobileSignal("mobile-signal", setOf(LIGHT, SOLID)),
    MousePointer("mouse-pointer", setOf(LIGHT, SOLID)),
    Multiply("multiply", setOf(LIGHT, SOLID)),
    Museum("museum", setOf(LIGHT, SOLID)),
    Music("music", setOf(LIGHT, SOLID)),
    Navicon("navicon", setOf(LIGHT, SOLID)),
    PaperPlane("paper-plane", setOf(LIGHT, SOLID)),
    Paperclip("paperclip", setOf(LIGHT, SOLID)),
    PaperclipVertical("paperclip-vertical", setOf(LIGHT, SOLID)),
    Pause("pause", setOf(LIGHT, SOLID)),
    PauseCircle("pause-circle", setOf(LIGHT, SOLID)),
    Paypal("paypal", setOf(BRANDS)),
    Pen("pen", setOf(LIGHT, SOLID)),
    PenLine("pen-line", setOf(LIGHT, SOLID)),
    Pencil("pencil", setOf(LIGHT, SOLID)),
    PencilAlt("pencil-alt", setOf(LIGHT, SOLID)),
    PinHeart("pin-heart", setOf(LIGHT, SOLID)),
    PinPlay("pin-play", setOf(LIGHT, SOLID)),
    Pinterest("pinterest", setOf(BRANDS)),
    Play("play", setOf(LIGHT, SOLID)),
    PlayCircle("play-circle", setOf(LIGHT, SOLID)),
    Plus("plus", setOf(LIGHT, SOLID)),
    PlusCircle("plus-circle", setOf(LIGHT, SOLID)),
    Poll("poll", setOf(LIGHT, SOLID)),
    PollH("poll-h", setOf(LIGHT, SOLID)),
    Portrait("portrait", setOf(LIGHT, SOLID)),
    Pronoun("pronoun", setOf(LIGHT, SOLID)),
    QuestionCircle("question-circle", setOf(LIGHT, SOLID)),
    Random("random", setOf(LIGHT, SOLID)),
    Receipt("receipt", setOf(LIGHT, SOLID)),
    RectangleHistory("rectangle-history", setOf(LIGHT, SOLID)),
    RectangleHistoryCirclePlus("rectangle-history-circle-plus", setOf(LIGHT, SOLID)),
    Remove("remove", setOf(LIGHT, SOLID)),
    RulerVertical("ruler-vertical", setOf(LIGHT, SOLID)),
    Search("search", setOf(LIGHT, SOLID)),
    ShippingFast("shipping-fast", setOf(LIGHT, SOLID)),
    Shop("shop", setOf(LIGHT, SOLID)),
    ShoppingBag("shopping-bag", setOf(LIGHT, SOLID)),
    ShoppingCart("shopping-cart", setOf(LIGHT, SOLID)),
    Shuffle("shuffle", setOf(LIGHT, SOLID)),
    Sliders("sliders", setOf(LIGHT, SOLID)),
    SlidersH("sliders-h", setOf(LIGHT, SOLID)),
    Smile("smile", setOf(LIGHT, SOLID)),
    SmilePlus("smile-plus", setOf(LIGHT, SOLID)),
    Snapchat("snapchat", setOf(BRANDS)),
    SnapchatGhost("snapchat-ghost", setOf(BRANDS)),
    SortUpDown("sort-up-down", setOf(LIGHT, SOLID)),
    Sparkles("sparkles", setOf(LIGHT, SOLID)),
    Square("square", setOf(LIGHT, SOLID)),
    SquareCheck("square-check", setOf(LIGHT, SOLID)),
    SquareDashed("square-dashed", setOf(LIGHT, SOLID)),
    SquareDashedCirclePlus("square-dashed-circle-plus", setOf(LIGHT, SOLID)),
    SquareMinus("square-minus", setOf(LIGHT, SOLID)),
    SquarePollHorizontal("square-poll-horizontal", setOf(LIGHT, SOLID)),
    SquarePollVertical("square-poll-vertical", setOf(LIGHT, SOLID)),
    /**
     * SquareYoutube, like the other brand entries, has a one-element set of BRANDS. Its key still
     * follows the shape-then-name pattern used by the LIGHT and SOLID square entries.
     */
    SquareYoutube("square-youtube", setOf(BRANDS)),
    Star("star", setOf(LIGHT, SOLID)),
    StarCircle("star-circle", setOf(LIGHT, SOLID)),
    Store("store", setOf(LIGHT, SOLID)),
    StoreAlt("store-alt", setOf(LIGHT, SOLID)),
    Subtract("subtract", setOf(LIGHT, SOLID)),
    Tag("tag", setOf(LIGHT, SOLID)),
    Tags("tags", setOf(LIGHT, SOLID)),
    Threads("threads", setOf(BRANDS)),
    ThumbsUp("thumbs-up", setOf(LIGHT, SOLID)),
    Thumbtack("thumbtack", setOf(LIGHT, SOLID)),
    ThumbtackSlash("thumbtack-slash", setOf(LIGHT, SOLID)),
    Tiktok("tiktok", setOf(BRANDS)),
    Times("times", setOf(LIGHT, SOLID)),
    TimesCircle("times-circle", setOf(LIGHT, SOLID)),
    Trash("trash", setOf(LIGHT, SOLID)),
    TrashPlus("trash-plus", setOf(LIGHT, SOLID)),
    TriangleExclamation("triangle-exclamation", setOf(LIGHT, SOLID)),
    TruckFast("truck-fast", setOf(LIGHT, SOLID)),
    /**
     * Twitter and XTwitter further down are distinct constants with distinct keys "twitter" and
     * "x-twitter". Both list only BRANDS.
     */
    Twitter("twitter", setOf(BRANDS)),
    Underline("underline", setOf(LIGHT, SOLID)),
    University("university", setOf(LIGHT, SOLID)),
    UnlockAlt("unlock-alt", setOf(LIGHT, SOLID)),
    UnlockKeyhole("unlock-keyhole", setOf(LIGHT, SOLID)),
    UsdCircle("usd-circle", setOf(LIGHT, SOLID)),
    User("user", setOf(LIGHT, SOLID)),
    UserCircle("user-circle", setOf(LIGHT, SOLID)),
    UserHeadset("user-headset", setOf(LIGHT, SOLID)),
    UserPlus("user-plus", setOf(LIGHT, SOLID)),
    Users("users", setOf(LIGHT, SOLID)),
    Vcard("vcard", setOf(LIGHT, SOLID)),
    VisualSearch("visual-search", setOf(LIGHT, SOLID)),
    Volume("volume", setOf(LIGHT, SOLID)),
    VolumeMedium("volume-medium", setOf(LIGHT, SOLID)),
    VolumeMute("volume-mute", setOf(LIGHT, SOLID)),
    VolumeTimes("volume-times", setOf(LIGHT, SOLID)),
    VolumeXmark("volume-xmark", setOf(LIGHT, SOLID)),
    Warning("warning", setOf(LIGHT, SOLID)),
    Weibo("weibo", setOf(BRANDS)),
    Wordpress("wordpress", setOf(BRANDS)),
    /**
     * A single-letter segment is capitalised like any other, so "x-twitter" becomes XTwitter. The
     * next constant, Xmark, sorts after it because 'T' precedes 'm' in case-sensitive order.
     */
    XTwitter("x-twitter", setOf(BRANDS)),
    Xmark("xmark", setOf(LIGHT, SOLID)),
    XmarkCircle("xmark-circle", setOf(LIGHT, SOLID)),
    XmarkLarge("xmark-large", setOf(LIGHT, SOLID)),
    /**
     * The final entry carries a trailing comma, which Kotlin accepts before the closing brace, so
     * a new constant can be added without editing this line. To keep the listing in order, it
     * belongs here only if its name sorts after Youtube.
     */
    Youtube("youtube", setOf(BRANDS)),
}
